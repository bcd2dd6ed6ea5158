/*
 * Shows the same country calling-code picker as a panel that is closed by dragging down, with a
 * transparent status bar and a slide-out exit animation on every way of closing. The list is
 * parsed from the country_code.json asset, mixed with letter header rows, sorted, and topped with
 * four fixed entries under a '★' header. setupSlidingPane fills the countries field before
 * initViews hands it to the RecyclerView adapter. The side letter bar scrolls the list to the
 * touched header, and picking a country returns it as the activity result.
 */
package com.dalnezo.makefont.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Country;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commview.SideBar;
import com.dalnezo.makefont.commview.TopToBottomFinishLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class ActivityCountryCodePanel extends BaseActivity implements View.OnClickListener {
    /**
     * Display-order list that the adapter reads: country rows (item type 1) and header rows (item
     * type 2).
     */
    private ArrayList<Country> countries;
    /**
     * Returns the choice under the "country" extra with RESULT_OK, then closes with the panel's
     * exit animation.
     */
    private CountryCodeAdapter.OnCountrySelectListener countrySelectListener = new CountryCodeAdapter.OnCountrySelectListener() {
        @Override
        public void onCountrySelected(Country country) {
            Intent intent = new Intent();
            intent.putExtra("country", country);
            setResult(RESULT_OK, intent);
            finish();
            // Called right after finish, so closing uses bottom_silent and bottom_out instead of
            // the default transition.
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTransparentStatusBar(this);
        setupSlidingPane();
        initViews();
    }

    private void setupSlidingPane() {
        String json = FileUtil.readAssetFile(getAssets(), "country_code.json");
        countries = new Gson().fromJson(json, new TypeToken<ArrayList<Country>>() {
        }.getType());
        // Gets a header for each country with non-empty pinyin. Whether duplicate letters merge
        // depends on Country's equals and hashCode.
        HashSet<Country> letters = new HashSet<>();
        for (Country country : countries) {
            country.setItemType(1); // 设置item类型是国家
            String pinyin = country.getPinyin();
            if (!TextUtils.isEmpty(pinyin)) {
                char letter = pinyin.charAt(0);
                // A first character that is a digit or anything other than an ASCII letter goes
                // under '#'.
                if (!isEnglishLetter(letter)) {
                    letter = '#';
                }
                Country letterCountry = new Country();
                letterCountry.setItemType(2); // 设置item类型是字母
                letterCountry.setLetter(String.valueOf(letter));
                letters.add(letterCountry);
            }
        }
        // Headers are appended unordered; the sort places each one beside its countries.
        countries.addAll(letters);
        // 拼音列表排序,字母开头的在前,其他的在后,其中'#'分组标题排在其他项之前
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country o1, Country o2) {
                // Countries compare by lowercased pinyin and headers by lowercased letter. Header
                // "a" sorts before pinyin "aodaliya" because a prefix compares lower, which keeps
                // each header above its group.
                String s1 = (o1.getItemType() == 1 ? o1.getPinyin() : o1.getLetter()).toLowerCase();
                String s2 = (o2.getItemType() == 1 ? o2.getPinyin() : o2.getLetter()).toLowerCase();
                char ch1 = s1.charAt(0);
                char ch2 = s2.charAt(0);
                if (isEnglishLetter(ch1) && isEnglishLetter(ch2)) {
                    return s1.compareTo(s2);
                } else if (isEnglishLetter(ch1) && !isEnglishLetter(ch2)) {
                    return -1;
                } else if (!isEnglishLetter(ch1) && isEnglishLetter(ch2)) {
                    return 1;
                } else if (ch1 == '#'&& o1.getItemType() == 2) {
                    return -1;
                } else if (ch2 == '#'&& o2.getItemType() == 2) {
                    return 1;
                }
                return s1.compareTo(s2);
            }
        });

        // 在列表最前面添加中国及港,澳,台
        Country china = new Country();
        china.setItemType(1);
        china.setCode(86);
        china.setName("中国");
        china.getPinyin();

        Country hongkong = new Country();
        hongkong.setItemType(1);
        hongkong.setCode(852);
        hongkong.setName("中国香港");
        hongkong.getPinyin();

        Country macau = new Country();
        macau.setItemType(1);
        macau.setCode(853);
        macau.setName("中国澳门");
        macau.getPinyin();

        Country taiwan = new Country();
        taiwan.setItemType(1);
        taiwan.setCode(886);
        taiwan.setName("中国台湾");
        taiwan.getPinyin();

        // Inserting at index 0 in reverse leaves 中国, 中国香港, 中国澳门, 中国台湾 in that order at the top.
        countries.add(0, taiwan);
        countries.add(0, macau);
        countries.add(0, hongkong);
        countries.add(0, china);

        // Inserted last so it sits at index 0 above the four fixed entries, giving the side bar's
        // "★" a header row to look up.
        Country letter = new Country();
        letter.setItemType(2); // 设置item类型是字母
        letter.setLetter("★");
        countries.add(0, letter);
    }

    private void initViews() {
        setContentView(R.layout.activity_country_code_panel);
        TopToBottomFinishLayout lv_main = findViewById(R.id.lv_main);
        // Dragging the layout closed finishes the activity with the same exit animation as the
        // other ways of closing.
        lv_main.setOnFinishListener(new TopToBottomFinishLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
                overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
            }
        });
        // The layout gets two limits: width_25, and the sum of width_25 and width_66.
        int dimen14 = (int) getResources().getDimension(R.dimen.width_25);
        int dimen47 = (int) getResources().getDimension(R.dimen.width_66);
        lv_main.setLimits(dimen14, dimen14+dimen47);

        findViewById(R.id.activity_country_code_back).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.activity_country_code_rv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final CountryCodeAdapter adapter = new CountryCodeAdapter();
        adapter.setCountries(countries);
        adapter.setOnCountrySelectListener(countrySelectListener);
        recyclerView.setAdapter(adapter);

        // 右侧字母栏及对应的字母
        final TextView letter = findViewById(R.id.activity_country_code_letter);
        SideBar sideBar = findViewById(R.id.activity_country_code_side);
        // "★" is passed with 0 as the second argument, matching the "★" header placed first in the
        // list.
        sideBar.setLetters("★", 0);
        sideBar.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String selectedLetter) {
                letter.setVisibility(View.VISIBLE);
                letter.setText(selectedLetter);
                // A result of -1 means no header matched, so the list does not move. An offset of
                // 0 puts the header at the top of the view.
                int position = adapter.findLetterPosition(selectedLetter);
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onLetterReleased() {
                letter.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the panel with the same slide-out animation.
        if (v.getId() == R.id.activity_country_code_back) {
            finish();
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    }

    /**
     * Only ASCII a-z and A-Z pass; '★', '#' and Chinese characters return false.
     */
    private boolean isEnglishLetter(char ch) {
        return ('a'<=ch && ch<='z' || 'A'<=ch && ch<='Z');
    }
}
