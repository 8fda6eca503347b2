// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.volume;

import com.bralevo.standin.Admin;
import com.bralevo.standin.Backups;
import com.bralevo.standin.Store;

import java.io.File;
import java.util.Vector;

/**
 * Stand-in for the native methods of Volumes (the database server's volume information, which
 * can't be had): the volumes of a stand-in database, each sized by the file that holds it. The
 * system volume is the database's data file, the data volumes are those of the BE profile
 * ("datavol", which the stand-in never writes), the logical log is the database's log and the
 * physical log its roll-forward archive. Free space is what is left of the size the BE profile
 * gives the volume; a page is 16K.
 */
class VolumesStandIn {

    static final int PAGE = 16384;

    static void initBralevo() {
    }

    /** The volumes of the type (1 system, 2 data, 4 logical log, 8 physical log, 16 all). */
    static Object[] getVolumes(String db, int type) {
        Store.checkExists(db);
        String[] p = Admin.profile(db, 0);
        int extent = 1;
        String sysvol = "0", llogvol = "0", plogvol = "0";
        Vector datavols = new Vector();
        for (int i = 0; i < p.length; i += 2) {
            if (p[i].equals("extent_size")) extent = Integer.parseInt(p[i + 1].trim());
            if (p[i].equals("sysvol")) sysvol = p[i + 1];
            if (p[i].equals("llogvol")) llogvol = p[i + 1];
            if (p[i].equals("plogvol")) plogvol = p[i + 1];
            if (p[i].equals("datavol")) datavols.addElement(p[i + 1]);
        }
        Vector v = new Vector();
        if ((type & 17) != 0)
            v.addElement(volume(1, "sysvol", new File(Store.dir(db), "db"), sysvol, 1, extent));
        for (int i = 0; i < datavols.size(); i++) {
            String[] w = ((String) datavols.elementAt(i)).split(" ", 2);
            if ((type & 18) != 0)
                v.addElement(volume(2, w[0], new File(w[1].trim().substring(w[1].trim().indexOf(' ') + 1).trim()), w[1], i + 2, extent));
        }
        int id = datavols.size() + 2;
        if ((type & 20) != 0)
            v.addElement(volume(4, "llogvol", new File(Store.dir(db), "log"), llogvol, id, extent));
        if ((type & 24) != 0)
            v.addElement(volume(8, "plogvol", new File(Admin.info(db, "rollforward.device",
                    new File(Store.dir(db), "plogvol").getPath())), plogvol, id + 1, extent));
        return v.toArray();
    }

    /** A volume of the type held by the file; free is what is left of the profile's size ("size  path"). */
    static VolumeInfo volume(int type, String name, File f, String sizeAndPath, int id, int extent) {
        long size = f.length(), free = Math.max(0, Backups.size(sizeAndPath.trim().split(" ")[0]) - size);
        int pages = (int) ((size + PAGE - 1) / PAGE), freePages = (int) (free / PAGE);
        String path = f.getAbsolutePath();
        switch (type) {
        case 1:
            return new SystemVolumeInfo(name, path, false, id, size, free, type, PAGE, pages, freePages, extent * PAGE,
                    freePages / extent, (pages + extent - 1) / extent);
        case 2:
            return new DataVolumeInfo(name, path, false, id, size, free, type, PAGE, pages, freePages, extent * PAGE,
                    freePages / extent, (pages + extent - 1) / extent);
        case 4:
            return new LogicalLogVolumeInfo(name, path, false, id, size, free, type, PAGE, pages, freePages, size);
        default:
            return new PhysicalLogVolumeInfo(name, path, false, id, size, free, type, PAGE, pages, freePages, size);
        }
    }
}
