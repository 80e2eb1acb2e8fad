/*
 * JUnit tests that drive the account screens through their views and check the result both on
 * screen (toasts, finishing, the next started activity) and in the stub cloud's store. Each test
 * builds fresh activities with Robolectric. Two private helpers carry the shared flows:
 * signInWorks submits the login form and tells success from a wrong-password refusal, and getCode
 * requests a verification code and reads back the one the store recorded. Typing, clicking,
 * waiting, reading the last toast and access to the store come from the inherited CloudTest
 * members.
 */
package com.bradavan.shengmasi;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.ChangePwdActivity;
import com.bradavan.shengmasi.ui.activity.ForgetPasswrodActivity;
import com.bradavan.shengmasi.ui.activity.LoginActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.PersonInfoActivity;
import com.bradavan.shengmasi.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubcloud.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, register, forgot password, change password, against the stub cloud.
 */
public class AccountTest extends CloudTest {

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Signs in on LoginActivity; true when MainActivity opened, false when the given refusal was shown. */
    private boolean signInWorks(String phone, String password) {
        final LoginActivity login = login();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login.findViewById(R.id.btn_login));
        // Waits until either an activity start is queued or the wrong-password toast appears; any
        // other outcome leaves the wait unsatisfied.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || "密码错误".equals(toast()));
        // peek above leaves the start queued; get consumes it, so a later call on this activity
        // starts from an empty queue.
        Intent started = shadowOf(login).getNextStartedActivity();
        // The refusal path: the login screen must stay open.
        if (started == null) {
            assertFalse(login.isFinishing());
            return false;
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // On success the login screen finishes after starting MainActivity.
        assertTrue(login.isFinishing());
        return true;
    }

    /** Asks for a code on a screen with et_phone and tv_get_code; returns the code the cloud sent. */
    private String getCode(Activity a, String phone) {
        type(a, R.id.et_phone, phone);
        click(a.findViewById(R.id.tv_get_code));
        // Waits for both the stored code and the toast, so the value returned is the one sent for
        // this request.
        waitFor(() -> store.lastCode(phone) != null && "验证码已发送".equals(toast()));
        return store.lastCode(phone);
    }

    @Test
    public void registerThenSignIn() {
        LoginActivity login = login();
        RegisterActivity register = from(login, R.id.tv_register, RegisterActivity.class);
        String phone = store.freshPhone();
        String code = getCode(register, phone);

        // the code button counts 60 s down on its own text, disabled meanwhile
        TextView getCode = register.findViewById(R.id.tv_get_code);
        // The first tick already reads 60秒, matching a count that rounds up.
        waitFor(() -> "60秒".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        // After 59 more seconds the last tick reads 1秒, and the button stays disabled.
        assertEquals("1秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 60 seconds the original label returns and the button is enabled again.
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(register, R.id.et_code, code);
        type(register, R.id.et_password, "pass1234");
        click(register.findViewById(R.id.btn_register));
        waitFor(register::isFinishing);
        assertEquals("注册成功", toast());
        Store.Account a = store.account(phone);
        // The store keeps the password exactly as typed.
        assertEquals("pass1234", a.password);

        assertTrue(signInWorks(phone, "pass1234"));
        User user = User.getCurrentUser();
        // The cached user's identity and profile must match what the store holds for the account.
        assertEquals(a.uid, user.uid);
        assertEquals(a.token, user.token);
        assertEquals(a.sex, user.sex);
        assertEquals(a.nickname, user.nickname);
    }

    @Test
    public void signInLastsAcrossARestart() throws Exception {
        Store.Account a = newAccount();
        // Gives the account one purifier, so the main list has a row to show after the restart.
        store.addPurifier(a.uid);
        assertTrue(signInWorks(a.phone, PASSWORD));

        // a new process: the SDK's session fields are empty, the app's cached user is gone
        for (String name : new String[]{"uid", "token"}) {
            // The fields are static, which is why set takes a null target.
            Field field = UserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        App.getInstance().setCurrentUser(null);
        MainActivity main = openMain();
        // The list can fill only if the session is restored from somewhere other than the cleared
        // fields and the cleared cached user.
        waitFor(() -> list(main).getChildCount() == 1);
        assertEquals(a.uid, App.getInstance().getCurrentUser().uid);
    }

    @Test
    public void signInRefusals() {
        Store.Account a = newAccount();
        LoginActivity login = login();
        // Empty phone, a 10-digit number starting with 2, and an empty password.
        String[][] cases = {
                {"", PASSWORD, "号码不能为空"},
                {"2391234567", PASSWORD, "请输入正确的手机号码"},
                {a.phone, "", "密码不能为空"},
        };
        for (String[] c : cases) {
            type(login, R.id.et_phone, c[0]);
            type(login, R.id.et_password, c[1]);
            click(login.findViewById(R.id.btn_login));
            // The toast is checked right after the click with no wait, so each of these refusals
            // must happen synchronously, before any cloud call.
            assertEquals(c[2], toast());
        }
        // The wrong password is refused by the cloud, and no user is cached afterwards.
        assertFalse(signInWorks(a.phone, "wrong999"));
        assertNull(User.getCurrentUser());

        // show / hide the password
        EditText password = login.findViewById(R.id.et_password);
        // The first click shows the password as plain text (no transformation), and the second
        // puts the masking back.
        click(login.findViewById(R.id.cb_visiable));
        assertNull(password.getTransformationMethod());
        click(login.findViewById(R.id.cb_visiable));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPassword() {
        Store.Account a = newAccount();
        LoginActivity login = login();
        ForgetPasswrodActivity forget = from(login, R.id.tv_forgetpassword, ForgetPasswrodActivity.class);
        assertEquals("忘记密码", text(forget, R.id.tv_title));
        String code = getCode(forget, a.phone);

        // Picks a code that differs from the real one, whatever the real one is.
        String wrong = code.equals("111111") ? "222222" : "111111";
        type(forget, R.id.et_code, wrong);
        type(forget, R.id.et_password, "newpass1");
        click(forget.findViewById(R.id.btn_confirm));
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());
        // A failed reset must leave the stored password unchanged.
        assertEquals(PASSWORD, a.password);

        // Only the code is retyped; the new password is still in its field from the failed
        // attempt.
        type(forget, R.id.et_code, code);
        click(forget.findViewById(R.id.btn_confirm));
        waitFor(forget::isFinishing);
        assertEquals("密码重置成功", toast());

        // After the reset, the old password is refused and the new one is accepted.
        assertFalse(signInWorks(a.phone, PASSWORD));
        assertTrue(signInWorks(a.phone, "newpass1"));
    }

    @Test
    public void changePassword() {
        // Starts with a signed-in account, since PersonInfoActivity is opened directly.
        Store.Account a = signedIn();
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        ChangePwdActivity change = from(info, R.id.rl_change_password, ChangePwdActivity.class);
        assertEquals("修改密码", text(change, R.id.tv_title));

        // Empty old password, empty confirmation and a mismatched confirmation, each refused
        // synchronously on the screen.
        String[][] refused = {
                {"", "abc12345", "abc12345", "原密码不能为空"},
                {PASSWORD, "abc12345", "", "请再次输入新密码"},
                {PASSWORD, "abc12345", "abc12346", "两次输入的新密码不一致"},
        };
        for (String[] c : refused) {
            type(change, R.id.et_old_password, c[0]);
            type(change, R.id.et_new_password, c[1]);
            type(change, R.id.et_new_password_again, c[2]);
            click(change.findViewById(R.id.btn_confirm));
            assertEquals(c[3], toast());
        }

        // The new password is still "abc12345" from the loop and the confirmation now matches, so
        // only the cloud's check of the old password can refuse.
        type(change, R.id.et_old_password, "notmine1");
        type(change, R.id.et_new_password_again, "abc12345");
        click(change.findViewById(R.id.btn_confirm));
        waitFor(() -> "原密码错误".equals(toast()));
        // The screen stays open and the stored password is unchanged.
        assertFalse(change.isFinishing());
        assertEquals(PASSWORD, a.password);

        // With the right old password the change goes through and the screen finishes.
        type(change, R.id.et_old_password, PASSWORD);
        click(change.findViewById(R.id.btn_confirm));
        waitFor(change::isFinishing);
        assertEquals("密码修改成功", toast());

        // The account now signs in with the new password.
        assertTrue(signInWorks(a.phone, "abc12345"));
    }
}
