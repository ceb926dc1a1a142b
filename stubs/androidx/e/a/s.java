// Stands in for the androidx ListFragment (shrunk name androidx.e.a.s): a fragment showing a ListView,
// either its own or the one with id @android:id/list in the view the subclass makes.
package androidx.e.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class s extends d {
    /** The list view (getListView). */
    public ListView b_3;
    private ListAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    /** ensureList: finds the list in the fragment's view and gives it the adapter. */
    public void b() {
        if (b_3 != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View list = root instanceof ListView ? root : root.findViewById(android.R.id.list);
        if (!(list instanceof ListView)) {
            throw new RuntimeException("Content has no ListView with id android.R.id.list");
        }
        b_3 = (ListView) list;
        if (adapter != null) {
            b_3.setAdapter(adapter);
        }
    }

    /** setListAdapter */
    public void a(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (b_3 != null) {
            b_3.setAdapter(listAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        b_3 = null;
        super.onDestroyView();
    }
}
