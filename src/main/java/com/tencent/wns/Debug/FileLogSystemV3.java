/*
 * Keeps one log file per calendar day, named by date inside a Logs folder under either an external
 * or an inner root, and stores each file as a fixed-size ring buffer. Every file starts with a
 * header holding the next write offset. write appends at that offset and wraps back to just after
 * the header once MAX_FILE_SIZE is reached, so the oldest bytes get overwritten. Reads rebuild
 * oldest-first order by taking the bytes from the write offset to the end, then from the header to
 * the write offset. To read while writes continue, the day file is first copied to a .cpy
 * snapshot: read does this in one call, while beginRead, repeated doRead calls and finishRead must
 * come in that order. The size and age limits are static, so all instances share them.
 */
package com.tencent.wns.Debug;

import android.util.Log;

import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Tools.WNSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class FileLogSystemV3 {
	
	public final static int DEFAULT_MAX_FILE_SIZE = 6;
	public final static int DEFAULT_MAX_STORAGE_PERIOD = 7;

	/**
	 * Public and static: setSizeParams, which each constructor calls, overwrites this for every
	 * instance. With the defaults it is 6291456 bytes, and the storage period below is 7 days in
	 * milliseconds.
	 */
	public static long MAX_FILE_SIZE = DEFAULT_MAX_FILE_SIZE * 1024 * 1024;
	public static long MAX_STORAGE_PERIOD = DEFAULT_MAX_STORAGE_PERIOD * 24 * 3600 * 1000;
	/**
	 * Free external space needed before the external folder is chosen: eight times the file size,
	 * which is 48 MB with the defaults. setSizeParams recomputes it.
	 */
	public static long MIN_EXTERNAL_SPACE	= (MAX_FILE_SIZE == Long.MAX_VALUE ? 0l : MAX_FILE_SIZE) * 8;

	
	
	public final static String WORK_FOLDER = File.separator + "Logs" + File.separator;
    public final static String TIME_FORMAT = "yyyy-MM-dd";
    public final static String FILENAME_PATTERN = "%s.log";
    public final static String FILENAME_EXT = ".log";
    public final static String CARBON_FILENAME_PATTERN = "%s.cpy";
    public final static String CARBON_FILENAME_EXT = ".cpy";
    /**
     * Accepts only names whose length is exactly FILENAME_LENGTH, 14 characters for
     * yyyy-MM-dd.log, so snapshot names that end in .log.cpy never match.
     */
    public static FilenameFilter LOG_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(FILENAME_EXT)
                    && filename.length() == FILENAME_LENGTH;
        }
    };
    /**
     * Callback for readPollDays; returning false stops reading the current day's file.
     */
    public interface ILogReader {
    	public boolean onLogRead(byte[] data);
    }
    /**
     * Matches snapshot copies, whose names are a day file path with .cpy appended.
     */
    public static FilenameFilter CARBON_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().endsWith(CARBON_FILENAME_EXT);
        }
    };
    public final static long MB = 1024 * 1024;
    public final static long DAY = 24 * 3600 * 1000;
    
    /**
     * Out-of-range inputs fall back to the defaults. Sizes from 1 to 19 MB and periods from 1 to
     * 364 days are accepted, so 0 or 25 MB both give 6 MB. MIN_EXTERNAL_SPACE is then recomputed
     * because it is derived from the new file size.
     */
    public static void setSizeParams(int maxFileSizeMb, int maxFilePeriod) {
    	if(maxFileSizeMb > 0 && maxFileSizeMb < 20)
    		MAX_FILE_SIZE = maxFileSizeMb * MB;
    	else
    		MAX_FILE_SIZE = DEFAULT_MAX_FILE_SIZE * MB;
    	
    	if(maxFilePeriod > 0 && maxFilePeriod < 365)
    		MAX_STORAGE_PERIOD = maxFilePeriod * DAY;
    	else
    		MAX_STORAGE_PERIOD = DEFAULT_MAX_STORAGE_PERIOD * DAY;
    	
		MIN_EXTERNAL_SPACE	= (MAX_FILE_SIZE == Long.MAX_VALUE ? 0l : MAX_FILE_SIZE) * 8;
    		
    	
    	System.out.println("MAX fileSize = " + MAX_FILE_SIZE / MB);
    	System.out.println("MAX filePeriod = " + MAX_STORAGE_PERIOD / DAY);
    	System.out.println("MIN sizeRequired = " + MIN_EXTERNAL_SPACE / MB);
    }
    
    /** 基础数据*/
    // 格式
    public static final int FILENAME_TAG_LENGTH = TIME_FORMAT.length();
    public static final int FILENAME_LENGTH = FILENAME_TAG_LENGTH + FILENAME_EXT.length();
    /**
     * SimpleDateFormat is not thread-safe, so every use in this class locks on this one shared
     * instance.
     */
    public static DateFormat FILENAME_TIME_FORMATTER = new SimpleDateFormat(TIME_FORMAT);
    // 起始标记点
    public static final byte[] HEADER_DATA = {
    	0x00, 0x00, 0x00, 0x00,
    	0x00, 0x00, 0x00, 
    	0x0A,
    	0x00,
    	0x0A
    };
    /**
     * 10 bytes, exactly what writeHeader produces: an 8-byte long pointer plus a 2-byte char. The
     * pointer is an absolute file offset, so log data starts at offset 10.
     */
    public static final long HEADER_LENGTH = HEADER_DATA.length;
    
    // 当前根目录, 工作路径为 根目录 + WORK_FOLDER
    protected String rootFolder = File.separator;
    // 对外目录
    protected String externalFolder;
    // 备用内部目录
    protected String innerFolder;
	/**
	 * Sets the shared limits, picks the work folder from the current free external space, and
	 * deletes expired logs and stale snapshots before the first use.
	 */
	public FileLogSystemV3(String ext, String inn, int maxSingleFileSize, int maxFilePeriod) {
		externalFolder = ext;
		innerFolder	= inn;
		setSizeParams(maxSingleFileSize, maxFilePeriod);
		refreshWorkFolder();
		clean();
	}
	
	public FileLogSystemV3(String ext, String inn) {
		this(ext, inn, DEFAULT_MAX_FILE_SIZE, DEFAULT_MAX_STORAGE_PERIOD);
	}
    
	/**
	 * Chooses the external folder only when the reported free external space is at least
	 * MIN_EXTERNAL_SPACE, otherwise the inner one. It also runs after write failures, so later
	 * file names resolve against the newly chosen root.
	 */
	public void refreshWorkFolder() {
		if(AndroidDevice.Instance().getExternalStorageSpace() >= MIN_EXTERNAL_SPACE)
			setWorkFolder(externalFolder);
		else
			setWorkFolder(innerFolder);
		System.out.println("FOLDER > " + getWorkFolder());
	}
    /**
     * Creates the Logs directory on every call if it is missing, so that paths built from it point
     * into an existing folder.
     */
    public String getWorkFolder(){
    	String folder = rootFolder + WORK_FOLDER;
    	File dir = new File(folder);
    	if(!dir.exists())
    		dir.mkdirs();
    	return folder;
    }
    public void setWorkFolder(String workFolder){
    	rootFolder = workFolder;
    }
    
    /**
     * Builds the full path of the day file that holds the given time, as work folder plus
     * yyyy-MM-dd.log, using the default time zone of the formatter.
     */
    public String timeToName(long time) {
        Date today = new Date(time);
        synchronized (FILENAME_TIME_FORMATTER) {
            return getWorkFolder() + String.format(FILENAME_PATTERN, FILENAME_TIME_FORMATTER.format(today));
        }
    }
    public String dayOffsetToName(int dayOffset) {
    	// Each unit of offset subtracts exactly 24 hours, not one calendar day.
    	return timeToName(System.currentTimeMillis() - dayOffset * DAY);
    }
    /**
     * Gives the same path as timeToName with .cpy appended, which is the snapshot name that
     * beginRead, doRead and read derive with concat.
     */
    public String timeToCarbonName(long time) {
        Date today = new Date(time);
        synchronized (FILENAME_TIME_FORMATTER) {
            return getWorkFolder() + String.format(FILENAME_PATTERN, FILENAME_TIME_FORMATTER.format(today)) + CARBON_FILENAME_EXT;
        }
    }
    public String fileToday() {
        return timeToName(System.currentTimeMillis());
    }
    /**
     * True when the time plus MAX_STORAGE_PERIOD lies before now, so a time of 0 counts as
     * expired.
     */
    public boolean isTimeExpired(long logTime) {
        return logTime + MAX_STORAGE_PERIOD < System.currentTimeMillis();
    }
    /**
     * Expects a bare file name, not a path, because it parses the first 10 characters as
     * yyyy-MM-dd. Null, too-short or unparseable names give 0, which isTimeExpired treats as
     * expired, so clean deletes such files.
     */
    public long nameToTime(String filename) {
        long time = 0;
        if (filename != null && filename.length() >= FILENAME_LENGTH) {
            try {
                String timeLiteral = filename.substring(0, FILENAME_TAG_LENGTH);
                synchronized (FILENAME_TIME_FORMATTER) {
                    time = (FILENAME_TIME_FORMATTER.parse(timeLiteral)).getTime();
                }
            } catch (ParseException e) {}
        }
        return time;
    }
   
    /** 底层文件读写 */
    
    public boolean create(String fullname, boolean forceCreate) {
    	// Returns true when the file already existed or was created with a header pointing at
    	// HEADER_LENGTH, so a new file is 10 bytes long and holds no data. forceCreate on an
    	// existing file keeps its bytes but resets the pointer. A path that cannot be opened, such
    	// as a directory, gives false.
    	RandomAccessFile logFile = null;
    	boolean ret = false;
    		try{
    			File theFile = new File(fullname);
    			//文件不存在或者 用户指定强制创建 则创建文件
    			if(!theFile.exists() || !theFile.isFile() || forceCreate) {	
    				logFile = new RandomAccessFile(fullname, "rw");//不存在的文件会在此时自动创建
    				writeHeader(logFile, HEADER_LENGTH);
    			}
    			ret	= true;
    		}catch(FileNotFoundException e){
    			e.printStackTrace();
    		}finally{
    			closeFileOrStream(logFile);
    		}
    	return ret;
    }
       
    /**
     * Reads the 8-byte pointer and the 2-byte char after it. If the file is shorter than the
     * header or the read fails, the pointer falls back to HEADER_LENGTH, so readers treat the data
     * as never wrapped.
     */
    public long readHeader(RandomAccessFile logFile) {
    	long point = HEADER_LENGTH;
    	try {
			logFile.seek(0);
			point = logFile.readLong();
			logFile.readChar();	//丢掉结尾的换行符
		} catch (IOException e) {
			e.printStackTrace();
			point = HEADER_LENGTH;
		}
		return point;
    }
    
    /**
     * On failure it picks the work folder again and returns HEADER_LENGTH instead of the requested
     * pointer.
     */
    public long writeHeader(RandomAccessFile logFile, long pointer){
    	try {
			logFile.seek(0);
			logFile.writeLong(pointer);
			logFile.writeChar(0x0A);
		} catch (IOException e) {
			refreshWorkFolder();
			pointer = HEADER_LENGTH;
			e.printStackTrace();
		}
		return pointer;
    }
    
    // 读取今日的log
    public byte[] readToday() {
    	final long curTime = System.currentTimeMillis();
    	return readByTime(curTime);
    }
    // 写入今日的log
    public boolean writeToday(byte[] data) {
    	final long curTime = System.currentTimeMillis();
    	return writeByTime(curTime, data);
    }
    // 读取 dayOffset日之前的log
    public byte[] readByDatOffset(int dayOffset){
    	// Offset 0 means today, and each unit goes back 24 hours.
    	long targetDate = System.currentTimeMillis() - dayOffset * DAY;
    	return readByTime(targetDate);
    }
    public byte[] readByTime(long time) {
    	String targetFilename = timeToName(time);
    	return read(targetFilename);
    }
    // 写入 dayOffset日之前的log
    public boolean writeByDatOffset(int dayOffset, byte[] data) {
    	long targetDate = System.currentTimeMillis() - dayOffset * DAY;
    	return writeByTime(targetDate, data);
    }
    public boolean writeByTime(long time, byte[] data) {
   		String targetFilename = timeToName(time);
    	return write(targetFilename, data);
    }
    
    // 短期读写
    public int beginRead(String targetFilename){
    	// Snapshots the day file to its .cpy name and returns the number of data bytes after the
    	// header, which bounds the offsets passed to doRead. If the copy fails, the original file
    	// is measured instead, and a missing file gives 0 without being created. The snapshot
    	// stays on disk until finishRead.
    	int ret = 0;
    	String fullname = targetFilename.concat(CARBON_FILENAME_EXT);
   		boolean copied	= copyFile(targetFilename, fullname);
    	if(!copied) 
    		fullname = targetFilename;
    	RandomAccessFile logFile = null;
    	try{
    		logFile = new RandomAccessFile(fullname, "r");
    		ret = (int) (logFile.length() - HEADER_LENGTH);
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch (IOException e) {
			e.printStackTrace();
		}finally{
			closeFileOrStream(logFile);
		}
    	return ret;
    }
    /**
     * Reads up to length bytes from logical offset shift in oldest-first order, reusing the
     * snapshot left by beginRead when it exists. Returns the byte count, 0 when shift is at or
     * past the end, and -1 on an I/O error.
     */
    public int doRead(String targetFilename, byte[] buffer, int shift, int length) {
    	int ret	= -1;
    	//	准备carbon
    	String fullname = targetFilename.concat(CARBON_FILENAME_EXT);
    	File carbonFile	= new File(fullname);
   		if(!carbonFile.exists()){
   			boolean copied	= copyFile(targetFilename, fullname);
   			if(!copied) 
   				fullname = targetFilename;
   		}
   		//	准备carbon
    	
    	RandomAccessFile logFile = null;
    	try {
    		// Creates the file when it is missing, so an absent day becomes a new empty file and
    		// the call returns 0.
    		create(fullname, false);	//确保文件存在 不存在的话则会创建（此处fullname可能就是carbon）
    		logFile = new RandomAccessFile(fullname, "r");
    		final int writePointer 	= (int) readHeader(logFile);
			final int fileSize = (int) logFile.length();
			
			final int totalLength= (int) (fileSize - HEADER_LENGTH);
			final int restDataLen= totalLength - shift;
			if(restDataLen <= 0)
				return 0;
			final int readLength = restDataLen >= length ? length : restDataLen;
			int theStart= 0;
			
			// post is the size of the older section, which runs from the write pointer to the end
			// of the file. Offsets below it map into that section, and larger ones continue after
			// the header. Example: file size 110, pointer 60 and shift 30 give post 50 and a start
			// of 90.
			int post	= fileSize - writePointer;
			if(shift < post)
				theStart = writePointer + shift;
			else
				theStart = (int) (HEADER_LENGTH + (shift - post));
			
			logFile.seek(theStart);
			// A read that starts in the older section and runs past the end is split in two.
			// Continuing the example with length 40, 20 bytes come from offset 90 and the other 20
			// from offset 10.
			if(theStart + readLength > fileSize && theStart >= writePointer) {
				int riseStart = fileSize - theStart;
				logFile.read(buffer, 0, riseStart);
				logFile.seek(HEADER_LENGTH);
				logFile.read(buffer, riseStart, readLength - riseStart);
			}else
				logFile.read(buffer, 0, readLength);
			ret	= readLength;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			closeFileOrStream(logFile);
		}
		return ret;
    }
    /**
     * Deletes the snapshot made by beginRead. readPollDays calls it after the last doRead, and
     * also when beginRead returned 0.
     */
    public void finishRead(String targetFilename){
    	String fullname = targetFilename.concat(CARBON_FILENAME_EXT);
   		deleteFile(fullname);
    }
    
    /*
     * 提交日志(可以随时开放对一个文件的读写)
     */
    public byte[] read(String targetFilename) {
		// Returns the whole data region in oldest-first order, read from a fresh snapshot that is
		// deleted afterwards. In a file that never wrapped, the pointer equals the file length, so
		// the first part is empty and the second holds everything. Returns null on an I/O failure.
		byte[] ret = null;
    	//	读carbon
    	String fullname = targetFilename.concat(CARBON_FILENAME_EXT);
    	
		boolean copied	= copyFile(targetFilename, fullname);
    	if(!copied) 
    		fullname = targetFilename;
    	
    	RandomAccessFile logFile = null;
    	try {
    		create(fullname, false);	//确保文件存在 不存在的话则会创建（此处fullname可能就是carbon）
    		logFile = new RandomAccessFile(fullname, "r");
    		final long writePointer 	= readHeader(logFile);
			final long fileSize = logFile.length();
			
			final long totalLength= fileSize - HEADER_LENGTH;
			ret	= new byte[(int) totalLength];
			int partLengthA = (int) (fileSize - writePointer);
			logFile.seek(writePointer);
			logFile.read(ret, 0, partLengthA);
			
			int partLengthB = (int) (writePointer - HEADER_LENGTH);
			logFile.seek(HEADER_LENGTH);
			logFile.read(ret, partLengthA, partLengthB);
			
			logFile.close();
			if(fullname.endsWith(CARBON_FILENAME_EXT))
				(new File(fullname)).delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = null;
		} catch (IOException e) {
			e.printStackTrace();
			ret = null;
		}finally{
			closeFileOrStream(logFile);
		}
		return ret;
    }
    
	/**
	 * Appends data at the header pointer and then stores the new pointer. Returns true only when
	 * the data was written; data longer than MAX_FILE_SIZE is rejected with false and nothing is
	 * written.
	 */
	public boolean write(String fullName, byte[] data){
		boolean ret = false;
		RandomAccessFile theLogFile = null;
		try{
			create(fullName, false);
			theLogFile = new RandomAccessFile(fullName, "rw");
			long pointer = readHeader(theLogFile);
			//implies mal-completed header
			if(pointer > MAX_FILE_SIZE || pointer < HEADER_LENGTH) {
				theLogFile.close();
				if((new File(fullName)).delete())
					create(fullName, false);
				theLogFile = new RandomAccessFile(fullName, "rw");
				pointer = HEADER_LENGTH;
			}
			
			final long length = theLogFile.length();
			//You can never write out of the boundary .(>_<)
			if(length > MAX_FILE_SIZE)
				pointer = (pointer > MAX_FILE_SIZE) ? MAX_FILE_SIZE : pointer;
			// Keeps the write offset inside the file, so no gap is left between the old end and
			// the new data.
			if(pointer > length)
				pointer = length;
			theLogFile.seek(pointer);
			
			final long writeLength = data.length;
			
			long nextPointer = 0;
			//数据长度不能超过文件总长
			if(writeLength > MAX_FILE_SIZE) {
				theLogFile.close();
			} else {
				nextPointer = writeLength + pointer;
				//overlap
				if(nextPointer > MAX_FILE_SIZE) {	//越界了，则折回，从header开始接着写
					final int partLengthA = (int) (MAX_FILE_SIZE - pointer);
					final int partLengthB = (int) (pointer + writeLength - MAX_FILE_SIZE);
					theLogFile.write(data, 0, partLengthA);	//写日志
					
					theLogFile.seek(HEADER_LENGTH);	//折回Header末尾
					theLogFile.write(data, partLengthA, partLengthB);//剩余日志
					
					nextPointer	= HEADER_LENGTH + partLengthB;
				}else		//没越界，从当前为止接着写
					theLogFile.write(data);
				// The header is updated only after the data is written, so an exception during the
				// write leaves the previous pointer in place.
				writeHeader(theLogFile, nextPointer);
				theLogFile.close();
				ret	= true;
			}
		}catch(Exception e){
			// Picks the root again, so later writes may go to the other folder; this call still
			// returns false.
			refreshWorkFolder();
			e.printStackTrace();
		}finally{
			closeFileOrStream(theLogFile);
		}
		return ret;
    }
   /*
    * 提取日志
    */
    
    public void readPollDays(long startTimestamp, long endTimestamp, int pieceLen, ILogReader listener) {
    	// Streams each day file in the range to listener in pieces of at most pieceLen bytes. A
    	// full piece is passed as the shared buffer, which the next read overwrites, so a listener
    	// that keeps the data must copy it. A shorter last piece is passed as a fresh copy.
    	// Returning false stops only the current day, and the poll moves on to the next.
    	final String[] logNames = timesToNames(startTimestamp, endTimestamp);
    	if(logNames == null || logNames.length < 1)
    		return;
    	final int BUFFER_SIZE = pieceLen;
    	final String TAG = "FileLog.PollReader";
    	try{
	    	byte[] buffer	= new byte[BUFFER_SIZE];
	    	
	    	for(String logItem : logNames){
	    		Log.i(TAG, logItem);
	    		for(int a = 0; a < buffer.length; a++)
	    			buffer[a] = 0;
	    		int totalLength	= beginRead(logItem);
	    		// A missing or empty day is skipped, and the poll goes on with the next day.
	    		if(totalLength<=0){
	    			WNSLog.w(TAG, "NO LOG YOU WANTs :(");
	    			finishRead(logItem);
	    			continue;
	    		}
	    		WNSLog.w(TAG, "Log File is READY with Length = " + totalLength);
	    		
	    		int sent = 0;
	    		while(sent < totalLength) {
	    			final int readLen = doRead(logItem, buffer, sent, buffer.length);
	    			// Ends this day on a read error (-1) or when nothing was read, so the loop
	    			// cannot spin without progress.
	    			if(readLen <= 0)
	    				break;
	    			
	    			boolean success = true;
	    			if(readLen<buffer.length){
	    				byte[] tmp	= new byte[readLen];
	    				System.arraycopy(buffer, 0, tmp, 0, readLen);
	    				success	= listener.onLogRead(tmp);
	    			}
	    			else
		    			success	= listener.onLogRead(buffer);
	    			if(!success) {
	    				WNSLog.w(TAG, "SENT PROGRESS TERMINATED, sent = " + sent + "b");
	    				break;
	    			} else {
	    				sent += readLen;
	    				WNSLog.w(TAG, "SENT LOGDATA of " + readLen + "b");
	    				continue;
	    			}
	    		}
	    		finishRead(logItem);
	    	}
    	}catch(OutOfMemoryError e){
    		WNSLog.e(TAG, "Toooooo POOR to GIVE YOU 512K MEM :(");
    	}
    	
    }
    /*
     * 日志时间段映射到文件名集合
     */
    public String[] timesToNames(long time1, long time2) {
    	// Takes the two times in either order and returns one full path per calendar day they
    	// touch, earliest first. The start moves to 00:00:00 of its day and the end to 23:59:59 of
    	// its day. Times on days two apart therefore span just under three days, which divides
    	// down to 2 and gives a dayCount of 3.
    	long beginTime	= Math.min(time1, time2);
    	long endTime= Math.max(time1, time2);
    	GregorianCalendar calendar1	= new GregorianCalendar();
    	GregorianCalendar calendar2	= new GregorianCalendar();
    	calendar1.setTimeInMillis(beginTime);
    	calendar2.setTimeInMillis(endTime);
    	calendar1.set(GregorianCalendar.HOUR_OF_DAY, 0);
    	calendar1.set(GregorianCalendar.MINUTE, 0);
    	calendar1.set(GregorianCalendar.SECOND, 0);
    	calendar2.set(GregorianCalendar.HOUR_OF_DAY, 23);
    	calendar2.set(GregorianCalendar.MINUTE, 59);
    	calendar2.set(GregorianCalendar.SECOND, 59);
    	
    	final int dayCount	= (int) (1 + (calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / DAY);
    	
    	String[] ret	= null;
    	if(dayCount < 1)
    		;
    	else{
    		ret	= new String[dayCount];
    		final long checkPoint1st = calendar1.getTimeInMillis();
    		
    		for(int a = 0;a < dayCount; a++)
    			ret[a] = timeToName(checkPoint1st + a * DAY);
    	}
    	return ret;
    }
    
    /**
     * Deletes day files whose name date is older than MAX_STORAGE_PERIOD, then every .cpy
     * snapshot, in the current work folder only. When that folder has no day files, it returns
     * false and deletes nothing, snapshots included.
     */
    public boolean clean() {
    	boolean ret	= false;
    	File folder = new File(getWorkFolder());
    	String[] logFiles = folder.list(LOG_FILENAME_FILTER);
    	if(logFiles == null || logFiles.length < 1){
    		ret	= false;
    	}else{
    		ret	= true;
    		for(String name:logFiles){
    			long timeStm = nameToTime(name);
    			if(isTimeExpired(timeStm)){
    	    		System.out.println(name + " => 已经过期 => 删除");
    				deleteFile(folder + File.separator + name);
    			}
    		}
    		File[] fileList = folder.listFiles(CARBON_FILENAME_FILTER);
    		if(fileList == null || fileList.length < 1)
    			;
    		else{
    			for(File item : fileList){
    	    		System.out.println(item.getName() + " => 上传缓存 => 删除");
    	    		deleteFile(item);
    			}
    		}
    	}
    	return ret;
    }
    
    
    /*
     * 基础工具方法
     */
    public static boolean copyFile(String src, String dst){
    	// Copies src over dst in 4 KB chunks, and FileOutputStream truncates any existing dst.
    	// Returns false when either file cannot be opened or a read or write fails. A missing src
    	// leaves dst untouched, because dst is opened only after src.
    	FileInputStream inStream	= null;
    	FileOutputStream outStream	= null;
    	boolean ret	= false;
    	try{
    		File srcFile	= new File(src);
    		File dstFile	= new File(dst);
    		inStream = new FileInputStream(srcFile);
			outStream = new FileOutputStream(dstFile);
			byte[] chunk = new byte[4096];
			while(true){
				int count	= inStream.read(chunk);
				if(-1 == count)
					break;
				else
					outStream.write(chunk, 0, count);
			}
			ret	= true;
    	}catch(Exception e) {
			e.printStackTrace();
		}finally{
			closeFileOrStream(inStream);
			closeFileOrStream(outStream);
		}
    	return ret;
    }
    /**
     * Closes input streams, output streams and RandomAccessFile objects; null and other types are
     * ignored, and close errors are only printed, so finally blocks can pass any of these.
     */
    public static void closeFileOrStream(Object streamOrFile) {
    	try {
    		if(streamOrFile!=null){
	    		if(streamOrFile instanceof InputStream)
					((InputStream)streamOrFile).close();
				else if(streamOrFile instanceof OutputStream)
					((OutputStream)streamOrFile).close();
				else if(streamOrFile instanceof RandomAccessFile)
					((RandomAccessFile)streamOrFile).close();
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    public static long getFilesize(String fullName){
    	File file = new File(fullName);
    	// File.length gives 0 for a missing file.
    	return file.length();
    }
    public static boolean deleteFile(String fileFullName){
    	File file = new File(fileFullName);
    	return file.delete();
    }
    public static boolean deleteFile(File file) {
        // Overload that returns false for null instead of throwing.
        if (file == null) return false;
        return file.delete();
    }
}
