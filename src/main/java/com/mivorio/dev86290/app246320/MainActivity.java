/*
 * Builds its list from the class names in the string array and shows each row with a title and an
 * icon from helpers. A tap launches the chosen class within this package. Icons load through an
 * IconLoader that lives as long as the activity and is recycled in onDestroy.
 */
package com.mivorio.dev86290.app246320;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Home screen: lists the screens named in R.array.activity_classes with their titles and icons,
 * and opens the one tapped.
 */
public class MainActivity extends ListActivity {
    IconLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconLoader = new IconLoader(new LruIconCache(this), this);
        String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item,
                android.R.id.text1, activityClasses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The adapter binds the raw class name into text1; the next line replaces it with
                // the screen's title.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1))
                        .setText(UiHelper.getActivityTitle(MainActivity.this, position));
                ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
                // A recycled row's icon view is tagged with the position it now shows, and the
                // load target is given the same position.
                icon.setTag(Integer.valueOf(position));
                iconLoader.loadIcon(position, new TagCheckingImageTarget(icon, position));
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        // Entries are class names relative to the package, so an entry 'PlayerActivity' opens the
        // package's PlayerActivity.
        intent.setClassName(this, getPackageName() + "." + getListAdapter().getItem(position));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        iconLoader.recycleIcons();
        super.onDestroy();
    }
}
