/*
 * Static, so the mode is shared by every fragment instance and outlives each of them.
 */
package com.DalmeVia.ScooterHelper.fragment;

/**
 * The backup screen's mode, as BackupTabsFragment.onBackupModeChanged last set it: 0
 * (View.VISIBLE) normally, another value while backups are being selected.
 */
class BackupScreenState {
    static int mode;
}
