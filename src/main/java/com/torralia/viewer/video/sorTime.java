package com.torralia.viewer.video;

import java.util.Comparator;

public class sorTime implements Comparator<LocalVideoListFragment.FileData>{

    @Override
    public int compare(LocalVideoListFragment.FileData lhs, LocalVideoListFragment.FileData rhs) {

        int compare = 0;
        String lhsname = null;
        String rhsname = null;

        // A null entry or an entry without a time sorts after every entry that has one.
        boolean lhsEmpty = lhs == null || lhs.mTime ==null || lhs.mTime.isEmpty();
        boolean rhsEmpty = rhs == null  || rhs.mTime == null || rhs.mTime.isEmpty();
        if (lhsEmpty || rhsEmpty) {
            return lhsEmpty == rhsEmpty ? 0 : (lhsEmpty ? 1 : -1);
        }

        lhsname = lhs.mTime;
        rhsname = rhs.mTime;
        // Reversed operands sort descending by mTime string, so the newest comes first when times
        // share one fixed format.
        compare = rhsname.compareTo(lhsname);
        return compare;
    }
}
