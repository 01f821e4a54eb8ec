/*
 * Shared fragment base type whose LeaveFragment hook does nothing here.
 */
package com.fensavia.remotesettinguilib;

import androidx.fragment.app.Fragment;

public class RemoteSettingFragmentBase extends Fragment {
    public void LeaveFragment() {

    }
}
