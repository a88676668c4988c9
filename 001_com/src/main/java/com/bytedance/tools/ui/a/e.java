/*
 * Shows one row per item of a list of d, with the item's field a as the row text, and opens the
 * detail screen with info.a() as the "rit_info" extra when a row is tapped. Rows are recycled, and
 * a view holder is kept in each row view's tag.
 */
package com.bytedance.tools.ui.a;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.tools.R;
import com.bytedance.tools.c.d;
import com.bytedance.tools.ui.ui.ToolRitDetailActivity;

import java.util.List;

public class e extends BaseAdapter {

    public Context a;
    public List<d> b;

    public e(Context context, List<d> data) {
        this.a = context;
        this.b = data;
    }

    /**
     * Static accessor that returns the adapter's context.
     */
    public static Context a(e adapter) {
        return adapter.a;
    }

    @Override
    public int getCount() {
        return b.size();
    }

    @Override
    public Object getItem(int position) {
        return b.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        d info = (d) getItem(position);
        a_2 vh;
        // A recycled view already carries its holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView != null) {
            vh = (a_2) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(a).inflate(R.layout.layout_rit_item, parent, false);
            vh = new a_2(convertView);
            convertView.setTag(vh);
        }

        vh.b.setText(info.a);

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row opens the item it now shows.
        vh.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(a, ToolRitDetailActivity.class);
                intent.putExtra("rit_info", info.a());
                a.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the row root, which takes the click, and the text view that shows the item id.
     */
    public static class a_2 {
        public TextView b;
        public View a;

        public a_2(View root) {
            a = root.findViewById(R.id.item_rit_root);
            b = (TextView) root.findViewById(R.id.item_rit_id);
        }
    }

}
