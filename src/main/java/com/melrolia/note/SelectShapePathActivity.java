package com.melrolia.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melrolia.note.view.shape.ArrowShape;
import com.melrolia.note.view.shape.ArrowShape2;
import com.melrolia.note.view.shape.BubbleShape;
import com.melrolia.note.view.shape.CloudShape;
import com.melrolia.note.view.shape.CloudShape2;
import com.melrolia.note.view.shape.CrossShape;
import com.melrolia.note.view.shape.CrossShape2;
import com.melrolia.note.view.shape.DiamondShape;
import com.melrolia.note.view.shape.FlagShape;
import com.melrolia.note.view.shape.HeartShape;
import com.melrolia.note.view.shape.HexagonShape;
import com.melrolia.note.view.shape.LeafShape;
import com.melrolia.note.view.shape.LightningShape;
import com.melrolia.note.view.shape.LineShape;
import com.melrolia.note.view.shape.OvalShape;
import com.melrolia.note.view.shape.OvalShape2;
import com.melrolia.note.view.shape.PentagonShape;
import com.melrolia.note.view.shape.RectShape;
import com.melrolia.note.view.shape.RibbonShape;
import com.melrolia.note.view.shape.RoundRectShape;
import com.melrolia.note.view.shape.SparkleShape;
import com.melrolia.note.view.shape.StarShape;
import com.melrolia.note.view.shape.StarShape2;
import com.melrolia.note.view.shape.TrapezoidShape;
import com.melrolia.note.view.shape.TriangleShape;

/**
 * Lets the user pick one of the shapes ShapeComponent draws. The result carries "res", the shape
 * type that ShapeComponent takes; each grid cell draws its shape with the same view class.
 */
public class SelectShapePathActivity extends BaseNoteActivity implements
		AdapterView.OnItemClickListener {

	/** Indexed by shape type, in the order ShapeComponent creates them. */
	private static final Class<?>[] shapeClasses = { LineShape.class, ArrowShape2.class,
			SparkleShape.class, ArrowShape.class, CrossShape.class, RectShape.class,
			OvalShape.class, TriangleShape.class, DiamondShape.class, PentagonShape.class,
			TrapezoidShape.class, RoundRectShape.class, FlagShape.class, CloudShape.class,
			RibbonShape.class, HeartShape.class, LightningShape.class, StarShape2.class,
			StarShape.class, CloudShape2.class, HexagonShape.class, BubbleShape.class,
			OvalShape2.class, CrossShape2.class, LeafShape.class };

	private int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		cellSize = getResources().getDimensionPixelSize(R.dimen.cliparts_min_size) * 3 / 2;
		int spacing = cellSize / 4;
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(cellSize);
		grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing, spacing, spacing);
		grid.setAdapter(new ShapeAdapter());
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("res", position);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private class ShapeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shapeClasses.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only when it already draws this position's shape.
			if (convertView != null && convertView.getClass() == shapeClasses[position]) {
				return convertView;
			}
			View shape;
			try {
				shape = (View) shapeClasses[position].getConstructor(Context.class)
						.newInstance(SelectShapePathActivity.this);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			shape.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			return shape;
		}
	}
}
