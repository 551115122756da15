/*
 * Supplies the recommended-app cards for the About pager. Each position inflates a card, shows the
 * icon and title at that index, attaches a store link chosen by the title resource, and labels the
 * store with the same getGmsVersion check the activity uses. The view returned by instantiateItem
 * is itself the page key, which isViewFromObject compares by identity and destroyItem removes.
 * getPageWidth makes each card half the pager's width, so two show at once.
 */
package com.melrolia.note.everwell;

import java.lang.reflect.Method;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.util.PhoneUtil;

public class AboutPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;

    int[] iconIds;
    int[] titleIds;

    public AboutPagerAdapter(Context context, int[] iconIds, int[] titleIds) {
        super();
        this.context = context;
        this.iconIds = iconIds;
        this.titleIds = titleIds;
    }

    @Override
    public int getCount() {
        // The page count comes from iconIds alone; titleIds is indexed with the same position, so
        // it must be at least as long.
        return iconIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the card layout's root to be a RelativeLayout; otherwise it throws.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched on each call and stored in the field. Inflating with
        // attachToRoot false lets the view be added to the container explicitly below, as
        // PagerAdapter expects.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.everwell_viewpager_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.other_app);
        imageView.setImageResource(iconIds[position]);
        // The link is chosen by comparing the title resource id, so a card whose title is neither
        // of these two ids gets no click listener.
        if(titleIds[position] == R.string.recommend_filemanager){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String largeAppUrl = "";
                    // The property is read at click time, so the link follows its current value;
                    // an empty value means the non-Play listing.
                    if("".equals(getGmsVersion())){
                        largeAppUrl = "http://shouji.baidu.com/software/item?docid=6897391";
                    }else {
                        largeAppUrl = "https://play.google.com/store/apps/details?id=com.melrolia.filemanager";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(largeAppUrl);
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(context, intent);
                }
            });
        }else if(titleIds[position] == R.string.recommend_safebox){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String largeAppUrl = "";
                    if("".equals(getGmsVersion())){
                        largeAppUrl = "http://shouji.baidu.com/soft/item?docid=6635897";
                    }else {
                        largeAppUrl = "https://play.google.com/store/apps/details?id=com.melrolia.safebox";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(largeAppUrl);
                    intent.setData(uri);
                    PhoneUtil.startActivitySafely(context, intent);
                }
            });
        }
        TextView textView = (TextView) view.findViewById(R.id.other_app_name);
        textView.setText(titleIds[position]);
        TextView storeLabel = (TextView) view.findViewById(R.id.text_about_page_goto);
        // The label is set once, when the card is built, unlike the links, which re-read the
        // property on each click.
        if("".equals(getGmsVersion())){
            storeLabel.setText(R.string.baidu);
        }else {
            storeLabel.setText(R.string.google_play);
        }
        ((ViewPager) container).addView(view);
        // Returning the view makes it the key that isViewFromObject and destroyItem later receive.
        return view;
    }

    @Override
    public float getPageWidth(int position) {
        // 0.5 makes each card half the pager's width, so a two-item list fits on one screen.
        return 0.5f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * Same reflective lookup as in AboutPageActivity; returns an empty string when the property is
     * missing or any reflection step throws.
     */
    private static String getGmsVersion(){
        String gmsVersion="";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", new Class<?>[]{String.class});
            gmsVersion = (String)method.invoke(systemProperties, new Object[]{"ro.com.google.gmsversion"});
        } catch (Exception e) {
        }
        return gmsVersion;
    }
}
