// Stands in for citypickerview's com.lljjcoder.citypickerview.widget.CityPicker (library not served): a bottom
// dialog with three linked wheels, province -> city -> district, from citypicker/regions.txt; "确定" hands back
// the three names, "取消" calls onCancel.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityPicker {
    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18, textColor = Color.BLACK, backgroundPop = 0x80000000, visibleItems = 5;
        private String title = "", titleBackgroundColor = "#FFFFFFFF", titleTextColor = "#FF000000";
        private String confirmTextColor = "#FF0000FF", cancelTextColor = "#FF0000FF";
        private String province, city, district;

        public Builder(Context context) {
            this.context = context;
        }

        /** Size in sp of the selected rows. */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Its alpha dims the screen behind the picker. */
        public Builder backgroundPop(int backgroundPop) {
            this.backgroundPop = backgroundPop;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        /** Colour of the selected rows. */
        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** The wheels here stop at their ends, so the cyclic flags change nothing. */
        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            visibleItems = count;
            return this;
        }

        /** Rows take the wheel's own height, so this changes nothing. */
        public Builder itemPadding(int padding) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    private static Map<String, Map<String, List<String>>> regions;
    private final Dialog dialog;
    private final WheelView provinceWheel, cityWheel, districtWheel;
    private String province, city, district;
    private OnCityItemClickListener listener;

    private CityPicker(Builder b) {
        Context c = b.context;
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(Color.parseColor(b.titleBackgroundColor));
        bar.addView(text(c, "取消", b.cancelTextColor, v -> {
            dialog.dismiss();
            if (listener != null) listener.onCancel();
        }));
        bar.addView(text(c, b.title, b.titleTextColor, null), new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(text(c, "确定", b.confirmTextColor, v -> {
            dialog.dismiss();
            // Only three names go to onSelected here; the library's picker also passes the
            // district's postcode as a fourth value.
            if (listener != null) listener.onSelected(province, city, district);
        }));
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(c);
        provinceWheel = wheel(c, b, wheels);
        cityWheel = wheel(c, b, wheels);
        districtWheel = wheel(c, b, wheels);
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(Color.alpha(b.backgroundPop) / 255f);
        provinceWheel.setWheelData(new ArrayList<>(regions().keySet()));
        choose(b.province, b.city, b.district);
        provinceWheel.setOnWheelItemSelectedListener((position, item) -> {
            if (!item.equals(province)) choose((String) item, null, null);
        });
        cityWheel.setOnWheelItemSelectedListener((position, item) -> {
            if (!item.equals(city)) choose(province, (String) item, null);
        });
        districtWheel.setOnWheelItemSelectedListener((position, item) -> district = (String) item);
    }

    public void show() {
        dialog.show();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows p, c, d where they exist, else the first entry at that level and below. */
    private void choose(String p, String c, String d) {
        List<String> ps = new ArrayList<>(regions().keySet());
        province = ps.contains(p) ? p : ps.get(0);
        List<String> cs = new ArrayList<>(regions().get(province).keySet());
        city = cs.contains(c) ? c : cs.get(0);
        List<String> ds = regions().get(province).get(city);
        district = ds.contains(d) ? d : ds.get(0);
        provinceWheel.setSelection(ps.indexOf(province));
        cityWheel.setWheelData(cs);
        cityWheel.setSelection(cs.indexOf(city));
        districtWheel.setWheelData(ds);
        districtWheel.setSelection(ds.indexOf(district));
    }

    private static TextView text(Context c, String text, String color, View.OnClickListener click) {
        TextView v = new TextView(c);
        v.setText(text);
        v.setTextColor(Color.parseColor(color));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setOnClickListener(click);
        return v;
    }

    private static WheelView wheel(Context c, Builder b, LinearLayout parent) {
        WheelView w = new WheelView(c, null);
        w.setWheelAdapter(new ArrayWheelAdapter<String>(c));
        w.setSkin(WheelView.Skin.Holo);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = b.textColor;
        style.selectedTextSize = b.textSize;
        w.setStyle(style);
        w.setWheelSize(b.visibleItems);
        parent.addView(w, new LinearLayout.LayoutParams(0, -2, 1));
        return w;
    }

    private static synchronized Map<String, Map<String, List<String>>> regions() {
        if (regions == null) {
            regions = new LinkedHashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(CityPicker.class.getClassLoader()
                    .getResourceAsStream("citypicker/regions.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.startsWith("#") || line.trim().isEmpty()) continue;
                    String[] f = line.trim().split("\\s+");
                    if (!regions.containsKey(f[0])) regions.put(f[0], new LinkedHashMap<>());
                    regions.get(f[0]).put(f[1], Arrays.asList(f).subList(2, f.length));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return regions;
    }
}
