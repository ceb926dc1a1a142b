// Stands in for the androidx ListFragment: a fragment showing a ListView, either its own or the one
// with id @android:id/list in the view the subclass makes.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {
    private ListView list;
    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    /** Finds the list in the fragment's view (once) and gives it the adapter. */
    private void ensureList() {
        if (list != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View view = root instanceof ListView ? root : root.findViewById(android.R.id.list);
        if (!(view instanceof ListView)) {
            throw new RuntimeException("Content has no ListView with id android.R.id.list");
        }
        list = (ListView) view;
        if (adapter != null) {
            list.setAdapter(adapter);
        }
    }

    public ListView getListView() {
        ensureList();
        return list;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (list != null) {
            list.setAdapter(listAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }
}
