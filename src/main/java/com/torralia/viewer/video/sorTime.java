package com.torralia.viewer.video;

import java.util.Comparator;

public class sorTime implements Comparator<LocalVideoListFragment.FileData>{

    @Override
    public int compare(LocalVideoListFragment.FileData lhs, LocalVideoListFragment.FileData rhs) {

        int compare = 0;
        String lhsname = null;
        String rhsname = null;

        // A null entry or an entry without a time compares equal to everything.
        if (lhs == null || lhs.mTime ==null || lhs.mTime.isEmpty()) {
            return 0;
        }

        if (rhs == null  || rhs.mTime == null || rhs.mTime.isEmpty()) {
            return 0;
        }

        lhsname = lhs.mTime;
        rhsname = rhs.mTime;
        // Reversed operands sort descending by mTime string, so the newest comes first when times
        // share one fixed format.
        compare = rhsname.compareTo(lhsname);
        return compare;
    }
}
