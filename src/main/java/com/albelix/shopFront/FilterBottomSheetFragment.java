/*
 * A bottom sheet that lists filter sections, built in code into the layout's container: a bold
 * title for each section, followed by one check box per tag. The sections come from rows when the
 * caller set it, otherwise from tagInfo, so one of the two must be set before the view is created.
 * Ticking a box writes straight into that tag's isSelected, changing the shared section objects at
 * once. The apply button passes the same list to the host activity, which must be a
 * TagListActivity, and then closes the sheet.
 */
package com.albelix.shopFront;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.albelix.contrast.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * The filter of a tag's list: the sections (the rows chosen before, else the tag's filter sections)
 * with a check box per tag; apply hands the sections to TagListActivity.applyFilter.
 */
public class FilterBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * These fields are public and are set by the caller before the sheet is shown. tagInfo is read
     * only when rows is null.
     */
    public TagInfo tagInfo;
    public String shopfrontId;
    public ShopFrontModule module;
    public ArrayList<TagGroupSection> rows;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_bottom_sheet, container, false);
        // The boxes edit this same list object, and apply hands it on. When rows is null,
        // tagInfo.filterSections itself is changed.
        final ArrayList<TagGroupSection> sections = rows != null ? rows : tagInfo.filterSections;
        LinearLayout list = view.findViewById(R.id.filter_sections);
        for (TagGroupSection section : sections) {
            TextView title = new TextView(getContext());
            title.setText(section.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            list.addView(title);
            for (final TagGroupListItem item : section.items) {
                CheckBox box = new CheckBox(getContext());
                box.setText(item.title);
                box.setChecked(item.isSelected);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // The change takes effect without apply, so closing the sheet another way
                        // still leaves it in the shared objects.
                        item.isSelected = isChecked;
                    }
                });
                list.addView(box);
            }
        }
        view.findViewById(R.id.apply_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TagListActivity) getActivity()).applyFilter(sections);
                // The sheet is dismissed only after applyFilter has returned.
                dismiss();
            }
        });
        return view;
    }
}
