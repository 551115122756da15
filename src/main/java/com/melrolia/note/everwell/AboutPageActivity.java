/*
 * Builds the About screen: it scales a banner to the screen width, fills a pager with
 * recommended-app cards and a row of indicator dots kept in step by a page listener, and shows the
 * package version. It also wires paired icon and text views so each pair does the same thing: open
 * the privacy page, open a store listing, write a support email, or close the screen. The store
 * for rating is chosen by getGmsVersion: an empty result picks the non-Play listing, and anything
 * else picks the Play Store page. onResume and onPause send the same page name and numeric id to
 * StatsReporter, so each start has a matching end.
 */
package com.melrolia.note.everwell;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.PhoneUtil;

public class AboutPageActivity extends Activity {

    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    /**
     * Parallel arrays: index i of iconIds and titleIds describes the same card, so both must keep
     * the same length and order. The adapter reads both by page position.
     */
    int[] iconIds;
    int[] titleIds;

    /**
     * Holds one dot fewer than there are cards, so the two cards here get a single dot.
     * onPageSelected indexes it by page position.
     */
    ImageView[] indicators;

    /**
     * Stays null when the package lookup throws, and is then passed as is to the version label.
     */
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everwell_about_page);

        // App 宣传海报
        ImageView imageViewBanner = (ImageView) findViewById(R.id.banner);
        Drawable bannerDrawable = getResources().getDrawable(R.drawable.app_market_note_banner);//根据id获取到drawable，用于后面的判断
        int finalW = 0;
        int finalH = 0;
        DisplayMetrics metrics=new DisplayMetrics();
        metrics=getResources().getDisplayMetrics();
        float dmPixels=metrics.widthPixels;
        finalW=(int)dmPixels;
        // Keeps the drawable's aspect ratio at full screen width: height = screenWidth /
        // intrinsicWidth * intrinsicHeight. For example, a 720x360 drawable on a 1080-pixel screen
        // gives 1080 / 720 * 360 = 540. The division is done in float, so nothing is truncated
        // before the final cast.
        finalH=(int)((dmPixels/bannerDrawable.getIntrinsicWidth())*bannerDrawable.getIntrinsicHeight());
        imageViewBanner.setMinimumHeight(finalH);
        imageViewBanner.setMinimumWidth(finalW);
        imageViewBanner.setImageDrawable(bannerDrawable);

        // 初始化推荐其它应用指示图代码开始
        iconIds = new int[]{R.drawable.about_page_otherappicon_filemamger, R.drawable.about_page_otherappicon_safebox};
        titleIds = new int[]{R.string.recommend_filemanager, R.string.recommend_safebox};
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.points);
        // Sized to iconIds.length - 1, so the pager's last position has no dot, and onPageSelected
        // returns early for it.
        indicators = new ImageView[iconIds.length-1];
        // Each dot is 20x20 with 7-pixel side margins; these are raw pixels, not density-scaled,
        // and the same params object is shared by every dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(7, 0, 7, 0);
        for(int i=0; i<indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // 默认选中第一张图片
            if(i == 0) {
                imageView.setBackgroundResource(R.drawable.page_indicator_focused);
            }
            else {
                imageView.setBackgroundResource(R.drawable.page_indicator);
            }
            indicators[i] = imageView;
            linearLayout.addView(indicators[i]);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the same arrays the dots were sized from, so changing an array's length
        // changes both the page count and the dot count.
        pagerAdapter = new AboutPagerAdapter(AboutPageActivity.this, iconIds, titleIds);
        viewPager.setAdapter(pagerAdapter);
        // The listener only restyles dots; it never changes the page.
        viewPager.setOnPageChangeListener(new IndicatorPageListener());
        // 初始化推荐其它应用指示图代码结束

        // 获取版本号
        try {
            // Looks up this app's own package with no extra flags, only to read versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionNumber = (TextView)findViewById(R.id.version_number);
        versionNumber.setText(versionName);

        // 点隐私图标触发
        ImageView imageViewPrivacy = (ImageView) findViewById(R.id.imageView_privacy);
        // The privacy icon and text both open the same activity through an explicit intent with no
        // extras.
        imageViewPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutPageActivity.this, PrivacyPageActivity.class);
                startActivity(intent);
            }
        });
        // 点隐私文字触发
        TextView textViewPrivacy = (TextView) findViewById(R.id.textView_privacy);
        textViewPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutPageActivity.this, PrivacyPageActivity.class);
                startActivity(intent);
            }
        });

        // 点评价后面的图标触发
        ImageView imageViewRate = (ImageView) findViewById(R.id.imageView_rate);
        imageViewRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getGmsVersion is called on every click rather than cached. An empty string,
                // meaning the property is absent or the reflective lookup failed, opens the
                // non-Play listing; anything else opens the Play Store page.
                if("".equals(getGmsVersion())){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("http://shouji.baidu.com/software/item?docid=6890615");
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.melrolia.note");
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
                }
            }
        });

        // 点评价文字触发
        TextView textViewRate = (TextView) findViewById(R.id.textView_rate);
        textViewRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store choice as the rate icon above; the two handlers must be changed
                // together.
                if ("".equals(getGmsVersion())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("http://shouji.baidu.com/software/item?docid=6890615");
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.melrolia.note");
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
                }
            }
        });

        // 点反馈后面的图标触发
        ImageView imageViewFeedback = (ImageView) findViewById(R.id.imageView_feedback);
        imageViewFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //邮件发送，用标准action：android.intent.action.SENDTO
                //邮件内容携带数据，需要用uri的形式携带
                intent.setAction(Intent.ACTION_SENDTO);
                Uri uri = Uri.parse("mailto:support@company.example");
                intent.setData(uri);
                // ACTION_SENDTO with a mailto URI targets mail-handling apps, with only the
                // address and no subject or body. The launch goes through
                // PhoneUtil.startActivitySafely, like the store links.
                PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
            }
        });

        // 点反馈文字触发
        TextView textViewFeedback = (TextView) findViewById(R.id.textView_feedback);
        // Duplicate of the icon handler above; keep both addresses in step.
        textViewFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //邮件发送，用标准action：android.intent.action.SENDTO
                //邮件内容携带数据，需要用uri的形式携带
                intent.setAction(Intent.ACTION_SENDTO);
                Uri uri = Uri.parse("mailto:support@company.example");
                intent.setData(uri);
                PhoneUtil.startActivitySafely(AboutPageActivity.this, intent);
            }
        });

        // Back
        // 图标触发
        ImageView imageViewBack = (ImageView) findViewById(R.id.back_icon);
        // The back icon and back text both just finish this activity, returning to whatever
        // started it.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutPageActivity.this.finish();
            }
        });
        /// 文字触发
        TextView textViewBack = (TextView) findViewById(R.id.back_text);
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutPageActivity.this.finish();
            }
        });
    }

    // 自定义ViewPager切换的监听方法
    class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        // 覆写该方法实现页面切换
        @Override
        //  position为切换成功的页面标识
        public void onPageSelected(int position) {
            // 没有对应页标时不切换样式
            if(position == indicators.length) {
                return;
            }
            // 页面切换，更新界面中页标的状态
            for(int i=0; i<indicators.length; i++) {
                // Marks the selected dot focused and every other dot normal; for example, position
                // 0 with one dot leaves dot 0 focused. The early return above stops position from
                // indexing past the array when it equals indicators.length.
                indicators[position].setBackgroundResource(R.drawable.page_indicator_focused);
                if(position != i) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
        /**
         * Scroll callbacks are required by the interface but do nothing here.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-name index 8 and id 4315 must match the values passed in onPause, so the start and
        // end reports pair up.
        StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[8]);
        StatsReporter.onDataResume(this, 4315);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[8]);
        StatsReporter.onDataPause(this, 4315);
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection and returns the
     * value for the given key. Any exception is swallowed and leaves the empty string, so callers
     * cannot tell a missing property from a failed lookup.
     */
    private static String getGmsVersion(){
        String gmsVersion="";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", new Class<?>[]{String.class});
            // invoke receives the Class object as its target; for a static method the target is
            // ignored.
            gmsVersion = (String)method.invoke(systemProperties, new Object[]{"ro.com.google.gmsversion"});
        } catch (Exception e) {
        }
        return gmsVersion;
    }
}
