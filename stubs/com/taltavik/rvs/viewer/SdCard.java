// Stand-in for the SD cards of the stand-in cameras and the recordings on them (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the SD cards of the cameras (Relay) and the recordings on them: which camera has a card,
 * its size and the MB in use are listed in sd-cards.txt, the recordings in sd-recordings.txt next to
 * this file; formatting empties a card. A recording is an alarm (PRERECORD) or scheduled
 * (TIMINGRECORD) video file named after its start; its section is its number on the card, in order
 * of start. The camera answers the list of its files, the days and the timeline of its recordings,
 * and makes a thumbnail (its snapshot) every 30 minutes of each recording.
 */
public final class SdCard {
    /** What the viewer hands over a moment after a request (Viewer.requestRecordFiles). */
    interface Answer {
        void give(long requestId);
    }

    /** One recording on a card. */
    static final class Recording {
        final RvsRecordType type;
        final long start;
        final int seconds;
        int section;

        Recording(RvsRecordType type, long start, int seconds) {
            this.type = type;
            this.start = start;
            this.seconds = seconds;
        }

        long end() {
            return start + seconds * 1000L;
        }

        long size() {
            return seconds * BYTES_A_SECOND;
        }
    }

    private static final long BYTES_A_SECOND = 250000;
    private static final long THUMBNAIL_EVERY_MS = 30 * 60 * 1000L;
    private static Map<Long, List<Recording>> cards;
    /** cid to the card's size and the MB in use. */
    private static Map<Long, long[]> sizes;

    private SdCard() {
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** The card's size and free MB; 0 and 0 for a camera without a card. */
    static synchronized long[] sizes(long cid) {
        long[] card = recordings(cid) == null ? null : sizes.get(cid);
        return card == null ? new long[] {0, 0} : new long[] {card[0], card[0] - card[1]};
    }

    /** Empties the camera's card; false when it has none. */
    static synchronized boolean format(long cid) {
        List<Recording> card = recordings(cid);
        if (card == null) {
            return false;
        }
        card.clear();
        sizes.get(cid)[1] = 0;
        return true;
    }

    /** The recordings on the camera's card in order of start, or null when it has no card. */
    static synchronized List<Recording> recordings(long cid) {
        if (cards == null) {
            cards = new HashMap<Long, List<Recording>>();
            sizes = new HashMap<Long, long[]>();
            for (String[] f : Relay.table("sd-cards.txt")) {
                sizes.put(Long.parseLong(f[0]), new long[] {Long.parseLong(f[1]), Long.parseLong(f[2])});
                cards.put(Long.parseLong(f[0]), new ArrayList<Recording>());
            }
            try {
                for (String[] f : Relay.table("sd-recordings.txt")) {
                    RvsRecordType type = "timing".equals(f[1]) ? RvsRecordType.TIMINGRECORD : RvsRecordType.PRERECORD;
                    long start = format("yyyy-MM-dd HH:mm:ss").parse(f[2]).getTime();
                    int count = f.length > 4 ? Integer.parseInt(f[4]) : 1;
                    for (int i = 0; i < count; i++) {
                        long every = i == 0 ? 0 : Long.parseLong(f[5]) * 1000L * i;
                        cards.get(Long.parseLong(f[0])).add(new Recording(type, start + every, Integer.parseInt(f[3])));
                    }
                }
            } catch (ParseException e) {
                throw new IllegalStateException("sd-recordings.txt", e);
            }
            for (List<Recording> card : cards.values()) {
                Collections.sort(card, new Comparator<Recording>() {
                    @Override
                    public int compare(Recording a, Recording b) {
                        return Long.compare(a.start, b.start);
                    }
                });
                for (int i = 0; i < card.size(); i++) {
                    card.get(i).section = i + 1;
                }
            }
        }
        return cards.get(cid);
    }

    /** The card's recordings that start between start and end ("yyyy-MM-dd H:mm:ss"), or none. */
    private static List<Recording> between(long cid, String start, String end) {
        List<Recording> found = new ArrayList<Recording>();
        List<Recording> card = recordings(cid);
        try {
            long from = format("yyyy-MM-dd H:mm:ss").parse(start).getTime();
            long to = format("yyyy-MM-dd H:mm:ss").parse(end).getTime();
            for (Recording recording : card == null ? new ArrayList<Recording>() : card) {
                if (recording.start >= from && recording.start <= to) {
                    found.add(recording);
                }
            }
        } catch (ParseException e) {
            // a time the firmware cannot read: nothing in range
        }
        return found;
    }

    /**
     * The files of one type in the range, newest first, from the index-th (from 1) and at most
     * count of them; null when there is none from there on.
     */
    static RecordFileInfo[] files(long cid, int index, int count, String start, String end, RvsRecordType type) {
        List<RecordFileInfo> files = new ArrayList<RecordFileInfo>();
        List<Recording> found = between(cid, start, end);
        Collections.reverse(found);
        for (Recording recording : found) {
            if (recording.type == type) {
                String name = format("yyyyMMddHHmmss").format(recording.start);
                files.add(new RecordFileInfo(name + ".mp4", recording.size(), name + ".jpg", name, recording.seconds));
            }
        }
        if (index < 1 || index > files.size()) {
            return null;
        }
        return files.subList(index - 1, Math.min(files.size(), index - 1 + count)).toArray(new RecordFileInfo[0]);
    }

    /** The days ("yyyy-MM-dd") in the range with recordings, in order; null when there are none. */
    static String[] days(long cid, String start, String end) {
        TreeSet<String> days = new TreeSet<String>();
        for (Recording recording : between(cid, start, end)) {
            days.add(format("yyyy-MM-dd").format(recording.start));
        }
        return days.isEmpty() ? null : days.toArray(new String[0]);
    }

    /** The recordings that start in the range, in order of start. */
    static TimelineFile[] timeline(long cid, String start, String end) {
        List<TimelineFile> files = new ArrayList<TimelineFile>();
        SimpleDateFormat time = format("yyyy-MM-dd HH:mm:ss");
        for (Recording recording : between(cid, start, end)) {
            files.add(new TimelineFile(time.format(recording.start), time.format(recording.end()), recording.section));
        }
        return files.toArray(new TimelineFile[0]);
    }

    /** How the camera answers a player opening one of its recordings. */
    public interface Opened {
        /** The camera's name, the time opened at and the ms from there to the end; a null name when there is no such recording. */
        void opened(String cameraName, long from, int left);
    }

    /**
     * Opens the recording with that section (0: the one that starts at time) at time ("yyyy-MM-dd
     * HH:mm:ss", its start when outside it) for playing, through the viewer's session with the camera.
     */
    public static void open(final long cid, final int section, final String time, final Opened opened) {
        Viewer.getViewer().requestRecordFiles(cid, new Answer() {
            @Override
            public void give(long id) {
                List<Recording> card = recordings(cid);
                for (Recording recording : card == null ? new ArrayList<Recording>() : card) {
                    if (recording.section == section || section == 0 && time.equals(format("yyyy-MM-dd HH:mm:ss").format(recording.start))) {
                        long from;
                        try {
                            from = format("yyyy-MM-dd H:mm:ss").parse(time).getTime();
                        } catch (ParseException e) {
                            from = recording.start;
                        }
                        from = from < recording.start || from >= recording.end() ? recording.start : from;
                        opened.opened(Relay.camera(cid).name, from, (int) (recording.end() - from));
                        return;
                    }
                }
                opened.opened(null, 0, 0);
            }
        });
    }

    /**
     * Writes the thumbnails of a day's recordings ("section_HHmmss.jpg", one at the start of each
     * 3-minute step a recording begins in and every 30 minutes after) into a folder of dir, which it
     * returns.
     */
    static String thumbnails(long cid, String day, File dir) throws IOException {
        File folder = new File(dir, cid + "/" + day);
        folder.mkdirs();
        byte[] jpeg = Relay.camera(cid).snapshot();
        for (Recording recording : between(cid, day + " 0:00:00", day + " 23:59:59")) {
            for (long t = recording.start - recording.start % (3 * 60 * 1000L); t < recording.end(); t += THUMBNAIL_EVERY_MS) {
                File file = new File(folder, recording.section + "_" + format("HHmmss").format(t) + ".jpg");
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(jpeg);
                    out.close();
                }
            }
        }
        return folder.getPath();
    }
}
