/*
 * Root view that holds one or more UzFrame pages. Without an enabled tab layout it holds a single
 * frame named "main". Otherwise it stacks a page area above a row of equal-width buttons, with one
 * frame and one button per tab entry. Clicking a button makes its frame the only visible one, and
 * currentFrame tracks it.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.tab.TabLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口 root：一个页面框架，或标签布局的每个标签一个框架，下方一排按钮切换当前框架
 */
public class UzWindow extends FrameLayout {

	private final List<UzFrame> frames = new ArrayList<>();
	private UzFrame currentFrame;

	public UzWindow(Context context, TabLayoutInfo tabs) {
		super(context);
		if (tabs == null || !tabs.enabled) {
			currentFrame = new UzFrame(context, "main");
			frames.add(currentFrame);
			addView(currentFrame, LayoutParamsFactory.create());
			return;
		}
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		FrameLayout pages = new FrameLayout(context);
		// A height of 0 with weight 1 lets the page area take all the height that the button row
		// leaves.
		column.addView(pages, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(context);
		column.addView(bar);
		for (TabLayoutInfo.Frame info : tabs.frames) {
			final UzFrame frame = new UzFrame(context, info.name);
			frames.add(frame);
			pages.addView(frame, LayoutParamsFactory.create());
			Button button = new Button(context);
			button.setText(info.text);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurrentFrame(frame);
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(column, LayoutParamsFactory.create());
		// The first tab is shown at start; this needs at least one tab entry, because get(0)
		// throws on an empty list.
		setCurrentFrame(frames.get(0));
	}

	private void setCurrentFrame(UzFrame frame) {
		currentFrame = frame;
		// Hidden frames are set to GONE, so they take no part in layout of the shared page area.
		for (UzFrame f : frames)
			f.setVisibility(f == frame ? VISIBLE : GONE);
	}

	public UzFrame getCurrentFrame() {
		return currentFrame;
	}

	public List<UzFrame> getFrames() {
		return frames;
	}

	public String getName() {
		// The window reports a fixed name, whatever frames it holds.
		return "root";
	}
}
