/*
 * Counts templates by the length of TemplateResources.templateTitleIds and binds each position to
 * a template_style_item cell holding a cover image and a title. Item id equals position, and
 * getItem returns the title's resource id, not a string.
 */
package com.melrolia.note.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.template.TemplateResources;

/**
 * The template strip of TemplateSelectActivity: one cell per template title, showing the
 * template's first cover and its title. Positions index TemplateResources.templateTitleIds.
 */
public class TemplateGalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public TemplateGalleryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TemplateResources.templateTitleIds.length;
	}

	@Override
	public Object getItem(int position) {
		return TemplateResources.templateTitleIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing view is inflated; a recycled cell keeps its layout and just gets a new
		// image and text below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.template_style_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		imageView.setImageResource(TemplateResources.getCoverResource(position, 0));
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		// setText with a resource id resolves the title string through the cell's context.
		textView.setText(TemplateResources.templateTitleIds[position]);
		return convertView;
	}
}
