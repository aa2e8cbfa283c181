/*
 * Keeps log bytes in one file per local calendar day, named '<yyyy-MM-dd>.log', in a Logs folder
 * under the root folder. Each file begins with a fixed header that holds the offset of the next
 * write. write appends at that offset and stores the new one, while read first copies the day file
 * to a '.cpy' sibling and reads from the copy. clean, which the constructor runs, deletes day
 * files more than seven days old and leftover copies.
 */
package com.tencent.wns.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FileLogSystem(v2.0)
 * 基于时间戳文件系统
 * 
 * 系统保存一段时间的log文件
 * 每天一个log文件名.log
 * 
 */

public class FileLogSystemV2 {
    public static final long MAX_FILE_SIZE = Long.MAX_VALUE;
    /**
     * Seven days in milliseconds (7 × DAY); isTimeExpired measures a file's age against this.
     */
    public static final long MAX_STORAGE_PERIOD = 604800000L;
    public static final long DAY = 86400000L;
    public static final String TIME_FORMAT = "yyyy-MM-dd";
    public static final String FILENAME_PATTERN = "%s.log";
    public static final String FILENAME_EXT = ".log";
    public static final String CARBON_FILENAME_PATTERN = "%s.cpy";
    public static final String CARBON_FILENAME_EXT = ".cpy";
    public static final String WORK_FOLDER = File.separator + "Logs" + File.separator;
    /**
     * FILENAME_TAG_LENGTH is 10, the length of the date pattern, and FILENAME_LENGTH is 14 once
     * '.log' is added; nameToTime parses only the first 10 characters.
     */
    public static final int FILENAME_TAG_LENGTH = TIME_FORMAT.length();
    public static final int FILENAME_LENGTH = FILENAME_TAG_LENGTH + FILENAME_EXT.length();
    /**
     * Accepts names that end in '.log' in any letter case and are exactly 14 characters long, so
     * clean leaves other files in the folder alone.
     */
    public static FilenameFilter LOG_FILENAME_FILTER = new FilenameFilter(){
        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(FILENAME_EXT) && filename.length() == FILENAME_LENGTH;
        }
    };
    public static FilenameFilter CARBON_FILENAME_FILTER = new FilenameFilter(){
        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(CARBON_FILENAME_EXT);
        }
    };
    public static DateFormat FILENAME_TIME_FORMATTER = new SimpleDateFormat(TIME_FORMAT);
    /**
     * HEADER_LENGTH is the 10 bytes that writeHeader puts at the start of a file: an 8-byte long
     * offset followed by a 2-byte char.
     */
    public static final byte[] HEADER_DATA = new byte[]{0,0,0,0,0,0,0,'\n',0,'\n'};
    public static final long HEADER_LENGTH = HEADER_DATA.length;
    
    protected String rootFolder = File.separator;
    
    public FileLogSystemV2(String workFolder) {
        setWorkFolder(workFolder);
        clean();
    }
    
    /**
     * Creates the folder on every call if it is missing. A root of '/data' gives '/data/Logs/',
     * and a root that ends in a separator gives a doubled separator.
     */
    public String getWorkFolder() {
        String folder = rootFolder + WORK_FOLDER;
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return folder;
    }
    
    public void setWorkFolder(String folder) {
        rootFolder = folder;
    }
    
    public String timeToName(long time) {
        Date today = new Date(time);
        return getWorkFolder() + String.format(FILENAME_PATTERN, FILENAME_TIME_FORMATTER.format(today));
    }
    
    public String timeToCarbonName(long time) {
        Date today = new Date(time);
        return getWorkFolder() + String.format(FILENAME_PATTERN, FILENAME_TIME_FORMATTER.format(today)) + CARBON_FILENAME_EXT;
    }
    
    public String fileToday() {
        return timeToName(System.currentTimeMillis());
    }
    
    
    /**
     * nameToTime returns 0 for a name it cannot parse, and 0 plus seven days is long past, so such
     * files count as expired.
     */
    public boolean isTimeExpired(long time) {
        return MAX_STORAGE_PERIOD + time < System.currentTimeMillis();
    }
    
    public long nameToTime(String filename) {
        long time = 0;
        if (filename != null && filename.length() >= FILENAME_LENGTH) {
            try {
                time = FILENAME_TIME_FORMATTER.parse(filename.substring(0, FILENAME_TAG_LENGTH)).getTime();
            } catch (ParseException e) {
                // unparsable names count as time 0
            }
        }
        return time;
    }
    
    /**
     * Leaves an existing regular file alone and returns true unless autoOverride is set. Otherwise
     * it writes a header whose offset is 10, the position right after the header; failures are
     * printed and returned as false.
     */
    public boolean create(String filename, boolean autoOverride) {
        boolean succ = true;
        RandomAccessFile logFile;
        try {
            File file = new File(filename);
            if (file.exists() && file.isFile() && !autoOverride) {
                return succ;
            }
            logFile = new RandomAccessFile(filename, "rw");
            writeHeader(logFile, HEADER_LENGTH);
            logFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            succ = false;
        } catch (IOException e) {
            e.printStackTrace();
            succ = false;
        }
        return succ;
    }
    
    /**
     * Returns the stored offset after reading past the trailing char. A file too short to hold a
     * header makes the read fail, and the offset falls back to 10.
     */
    public long readHeader(RandomAccessFile logFile) {
        long offset = 0;
        try {
            logFile.seek(0);
            offset = logFile.readLong();
            logFile.readChar();
        } catch (IOException e) {
            e.printStackTrace();
            offset = HEADER_LENGTH;
        }
        return offset;
    }
    
    public long writeHeader(RandomAccessFile logFile, long offset) {
        try {
            logFile.seek(0);
            logFile.writeLong(offset);
            logFile.writeChar('\n');
        } catch (IOException e) {
            e.printStackTrace();
            offset = HEADER_LENGTH;
        }
        return offset;
    }
    
    public byte[] readToday() {
        return readByTime(System.currentTimeMillis());
    }
    
    public boolean writeToday(byte[] data) {
        return writeByTime(System.currentTimeMillis(), data);
    }
    
    /**
     * DAY is a long, so dayOffset * DAY is computed in long. An offset of 1 reads the file dated
     * 24 hours before now, and a negative offset reads a later day.
     */
    public byte[] readByDatOffset(int dayOffset) {
        long time = System.currentTimeMillis() - dayOffset * DAY;
        return readByTime(time);
    }
    
    public byte[] readByTime(long time) {
        String filename = timeToName(time);
        return read(filename);
    }
    
    public boolean writeByDatOffset(int dayOffset, byte[] data) {
        long time = System.currentTimeMillis() - dayOffset * DAY;
        return writeByTime(time, data);
    }
    
    public boolean writeByTime(long time, byte[] data) {
        String filename = timeToName(time);
        return write(filename, data);
    }
    
    public byte[] read(String filename) {
        byte[] data = null;
        String filename2 = filename + CARBON_FILENAME_EXT;
        // Reads the copy when copying succeeds and the day file itself otherwise; copies stay on
        // disk until clean deletes them.
        boolean hasCopy = copy(filename, filename2);
        String name = filename;
        if (hasCopy) {
            name = filename2;
        }
        RandomAccessFile logFile = null;
        try {
            // If no day file existed, copy failed and this call creates the file with an empty
            // header, so the result is an empty array.
            create(name, false);
            logFile = new RandomAccessFile(name, "r");
            long offset = readHeader(logFile);
            long fileSize = logFile.length();
            // Bytes from the offset to the end come first, then bytes from the header end up to
            // the offset. With size 110 and offset 60, the 100-byte array gets positions 60–109
            // and then 10–59. After plain appends the offset equals the size, so part A is empty.
            long dataSize = fileSize - HEADER_LENGTH;
            data = new byte[(int)dataSize];
            int partALength = (int)(fileSize - offset);
            logFile.seek(offset);
            logFile.read(data, 0, partALength);
            
            int partBLenth = (int)(offset - HEADER_LENGTH);
            logFile.seek(HEADER_LENGTH);
            logFile.read(data, partALength, partBLenth);

            logFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            data = null;
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        } finally {
            FileLogSystemV3.closeFileOrStream(logFile);
        }
        return data;
    }
    
    public boolean write(String filename, byte[] data) {
        boolean succ = false;
        RandomAccessFile logFile = null;
        try {
            // try to create
            create(filename, false);
            
            // normal write
            logFile = new RandomAccessFile(filename, "rw");
            // Writing resumes at the stored offset: 100 bytes written to a fresh file land at
            // positions 10–109, and the header becomes 110.
            long offset = readHeader(logFile);
            long fileSize = logFile.length();
            // A header that points past the end is pulled back to the file size, so the write
            // cannot leave a gap of unwritten bytes.
            if (offset > fileSize) {
                offset = fileSize;
            }
            logFile.seek(offset);
            int datalen = data.length;
            logFile.write(data);
            long newOffset = offset + datalen;
            if (newOffset > Long.MAX_VALUE) {
                newOffset = HEADER_LENGTH;
            }
            writeHeader(logFile, newOffset);
            
            logFile.close();
            succ = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            succ = false;
        } catch (IOException e) {
            e.printStackTrace();
            succ = false;
        } finally {
            FileLogSystemV3.closeFileOrStream(logFile);
        }
        return succ;
    }
    
    /**
     * Returns false and deletes nothing when the folder holds no day files, and leftover .cpy
     * copies then stay as well. Day files are judged by the date in their name, and delete results
     * are ignored.
     */
    public boolean clean() {
        boolean succ = true;
        File dir = new File(getWorkFolder());
        String[] filenames = dir.list(LOG_FILENAME_FILTER);
        if (filenames != null && filenames.length >= 1) {
            for (String filename: filenames) {
                long time = nameToTime(filename);
                if (isTimeExpired(time)) {
                    System.out.println(filename + " => 已经过期 => 删除");
                    File file = new File(dir + File.separator + filename);
                    file.delete();
                }
            }
            
            File[] files = dir.listFiles(CARBON_FILENAME_FILTER);
            if (files != null && files.length >= 1) {
                for (File file : files) {
                    System.out.println(file.getName() + " => 上传缓存 => 删除");
                    file.delete();
                }
            }
        } else {
            succ = false;
        }
        return succ;
    }
    
    /**
     * Overwrites dst with src in 4096-byte chunks and returns false on any exception. A missing
     * src fails before dst is opened, so no copy appears.
     */
    public static boolean copy(String src, String dst) {
        boolean succ = false;
        File src_f = new File(src);
        File dst_f = new File(dst);
         
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src_f);
            out = new FileOutputStream(dst_f);
             
            byte[] buffer = new byte[4096];
            int read;
            while (true) {
                read = in.read(buffer);
                if (-1 == read) { 
                    break; 
                }
                out.write(buffer, 0, read); 
            }
            out.close();
            in.close();
            succ = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileLogSystemV3.closeFileOrStream(out);
            FileLogSystemV3.closeFileOrStream(in);
        }
        return succ;
    }
}
