package olsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The offline map data server (svr_download, and the path /data/cnfmm/ of its fixed host): under
 * the folder of the data version, e.g. m251201/, the map list MDMAPLST.CLD (the one the program
 * ships) and each map's data file &lt;number&gt;.zip, which holds the map's data (nvdd_p&lt;number&gt;.ndz) of the
 * size the list gives; the base data's holds base1.ndz and base2.ndz, whose base2ver.cld gives its
 * version. Files go out from a requested byte range on, at the rate of a line.
 */
public class DownloadModule implements OlsModule {
    /** Bytes a second sent of a file. */
    static final int RATE = 256 << 10;

    private final byte[] mList;
    private final String mVersion;
    private final String mBase2Version;
    /** Map number to the size of its data. */
    private final Map<String, Long> mSizes = new HashMap<String, Long>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    public DownloadModule() {
        try {
            InputStream in = DownloadModule.class.getResourceAsStream("/assets/res/MDMAPLST.CLD");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            mList = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] lines = new String(mList, StandardCharsets.UTF_8).split("\n");
        String ver = lines[0].split(",")[1].substring("list=".length());
        mVersion = (ver.substring(0, 3) + ver.substring(7, 11)).toLowerCase();
        mBase2Version = lines[0].trim().split(",")[2].substring("base2=".length());
        for (String line : lines) {
            String[] f = line.trim().split(",", -1);
            if (!line.startsWith("#") && f.length == 4 && !f[3].isEmpty()) {
                mSizes.put(f[0], Long.parseLong(f[3]));
            }
        }
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String[] path = ex.api().split("/");
        if (path.length < 2 || !path[path.length - 2].equalsIgnoreCase(mVersion)) {
            return;
        }
        String name = path[path.length - 1];
        byte[] data;
        if (name.equals("MDMAPLST.CLD")) {
            data = mList;
        } else if (name.endsWith(".zip") && mSizes.containsKey(name.substring(0, name.length() - 4))) {
            data = file(name.substring(0, name.length() - 4));
        } else {
            return;
        }
        int from = 0;
        String range = ex.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from >= data.length) {
            ex.status(416, "beyond the file");
            return;
        }
        ex.part("application/zip", data, from, RATE);
    }

    /** The map's data file: its data, stored as it is. */
    private synchronized byte[] file(String no) throws IOException {
        byte[] file = mFiles.get(no);
        if (file == null) {
            byte[] data = new byte[(int) (long) mSizes.get(no)];
            byte[] mark = ("map " + no + " " + mVersion + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] = mark[i % mark.length];
            }
            if ("0".equals(no)) {
                file = zip("base1.ndz", data, "base2.ndz",
                        zip("base2ver.cld", mBase2Version.getBytes(StandardCharsets.UTF_8)));
            } else {
                file = zip("nvdd_p" + no + ".ndz", data);
            }
            mFiles.put(no, file);
        }
        return file;
    }

    /** A zip of the entries (name, data, name, data, ...), stored as they are. */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < entries.length; i += 2) {
            byte[] data = (byte[]) entries[i + 1];
            CRC32 crc = new CRC32();
            crc.update(data);
            ZipEntry entry = new ZipEntry((String) entries[i]);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }
}
