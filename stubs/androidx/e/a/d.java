// Stands in for the androidx Fragment (shrunk name androidx.e.a.d): a framework android.app.Fragment
// whose lifecycle calls reach the shrunk members that the app's fragments override.
package androidx.e.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class d extends Fragment {
    /** The manager this fragment is added to (getFragmentManager). */
    public i B;
    /** The fragment's view (getView). */
    public View S;
    /** Whether the fragment is being removed (isRemoving). */
    public boolean v;

    // framework lifecycle -> shrunk members

    @Override
    public final void onAttach(Activity activity) {
        B = new i(getFragmentManager());
        v = false;
        a(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container, savedInstanceState);
        return S;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    @Override
    public final void onStart() {
        c();
    }

    @Override
    public final void onResume() {
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        v = isRemoving();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        S = null;
        v = isRemoving();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        c(isVisibleToUser);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }

    // shrunk members: the base versions do what the framework does

    /** onAttach */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onActivityCreated */
    public void c(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** onStart */
    public void c() {
        super.onStart();
    }

    /** onResume */
    public void q() {
        super.onResume();
    }

    /** setUserVisibleHint */
    public void c(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** onContextItemSelected */
    public boolean b(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /** startActivity */
    public final void a(Intent intent) {
        startActivity(intent);
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getActivity */
    public final Activity k() {
        return getActivity();
    }

    /** getResources */
    public final Resources l() {
        return getResources();
    }

    /** getChildFragmentManager */
    public final i m() {
        return new i(getChildFragmentManager());
    }

    /** isAdded */
    public final boolean n() {
        return isAdded();
    }

    /** setHasOptionsMenu(true) */
    public final void o() {
        setHasOptionsMenu(true);
    }
}
