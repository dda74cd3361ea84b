/*
 * Fragment that only inflates the permission_fragment layout, passing false for attachToRoot
 * because the fragment manager attaches it to the container.
 */
package data.manager.data.usage.track.data.radiants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import data.manager.data.usage.track.data.R;

public class Permission_Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.permission_fragment, container, false);
    }

}
