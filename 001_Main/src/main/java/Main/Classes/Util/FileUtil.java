/*
 * Moves, copies or zips a file from a source directory into an archive directory, and also copies
 * and reads single files. The archive methods share one path: makeArcDir appends year/month/day
 * subdirectories from TimeUtils and creates them with makeDir. createArcFile then builds the
 * target File, prefixing the name with the current HHmmss time when date directories are used.
 * Only after that does each method rename, copy or compress, and failures are rethrown as plain
 * Exceptions whose messages name the file and both paths.
 */
package Main.Classes.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * полезные функции работы с файлами (перемещение в архив, копирование, чтение, запись и т.д.) 
 */
public class FileUtil {

    /**
     * перемещение файла в архив
     * @param fileName имя файла
     * @param publicPathName путь файла
     * @param archivePathName путь архивного файла
     * @return имя архивного файла
     * @throws java.lang.Exception 
     */
    public static String moveFileToArchive(String fileName, String publicPathName, String archivePathName)
            throws Exception {
        // Date subdirectories are on by default.
        return moveFileToArchive(fileName, publicPathName, archivePathName, true);
    }

    public static String moveFileToArchive(String fileName, String publicPathName, String archivePathName,
            boolean addDateDirs)
            throws Exception {
        try {
            String fullArcName = null;
            File reportFile = null;
            fullArcName = archivePathName;
            reportFile = new File(publicPathName+"/"+fileName);
            // The archive directory must exist before renameTo, which does not create missing
            // parent directories.
            fullArcName = makeArcDir(fullArcName, addDateDirs);

            File arcFile = createArcFile(fileName, fullArcName, addDateDirs);
            try {

                // renameTo reports failure by returning false rather than throwing, so the flag is
                // checked. Whether a move succeeds is platform dependent; for example, it may fail
                // across file systems.
                boolean isMoved = reportFile.renameTo(arcFile);
                if (!isMoved) {
                    throw new Exception("Can not move \"" + fileName + "\" from \"" +
                            publicPathName + "\" to \"" +
                            arcFile.getAbsolutePath());
                }

            } catch (java.lang.SecurityException se) {
                throw new Exception("Can not move \"" + fileName + "\"" +
                        " from \"" + publicPathName + "\" to \"" +
                        arcFile.getAbsolutePath() + "\". Error: " +
                        se.getMessage());
            }
            return arcFile.getAbsolutePath();
        } catch (Exception e) {
            // Every failure, including the ones built above, is rethrown as a plain Exception
            // carrying only the message.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Splits the yyyyMMdd string at positions 4 and 6 into year, month and day. With addDateDirs,
     * arc becomes arc/yyyy/MM/dd; the date is read even when addDateDirs is false.
     */
    private static String makeArcDir(String fullArcName, boolean addDateDirs) throws Exception {
        String date = TimeUtils.getCurrentDateyyyyMMdd();
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6);
     
        
        if (addDateDirs) {
            fullArcName = fullArcName + "/" + year + "/" + month + "/" + day;
         }
        makeDir( fullArcName);
    

        return fullArcName;
    }
/**
 * создать дирикторию
 * @param fullArcName имя директории
 * @exception Exception
 */
 public static void makeDir( String fullArcName) throws Exception
 {
        File yearDir = new File(fullArcName);
        // Succeeds when the path already is a directory; otherwise mkdirs creates it along with
        // any missing parents. A path that exists as a regular file, or that cannot be created,
        // throws.
        if (!(yearDir.exists() && yearDir.isDirectory()) && !yearDir.mkdirs()) {
            throw new Exception("Can not create archive path: " + fullArcName);
        }

 }
  
/**
 * копировать файл в архив
 * @param fileName имя файла
 * @param publicPathName путь файла
 * @param archivePathName путь архивного файла
 * @return имя архивного файла
 * @exception Exception
  */
    public static String copyFileToArchive(String fileName, String publicPathName, String archivePathName)
            throws Exception {
        try {

            String fullArcName = null;
            File reportFile = null;
          
            fullArcName = archivePathName;
            reportFile = new File(publicPathName+"/"+fileName);
            // Copies always use date subdirectories and a time-prefixed name.
            fullArcName = makeArcDir(fullArcName, true);
            File arcFile = createArcFile(fileName, fullArcName, true);
 
            // try-with-resources closes both streams even if the loop throws.
            try (FileInputStream fr = new FileInputStream(reportFile);
                 FileOutputStream fw = new FileOutputStream(arcFile)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file; copying 1024 bytes at a time keeps memory use
                // fixed whatever the file size.
                while ((len = fr.read(buf)) > 0) {
                    fw.write(buf, 0, len);
                }
                fw.close();
                fr.close();
            } catch (Exception e) {
                throw new Exception("Can not copy \"" + fileName + "\"" +
                        " from \"" + publicPathName + "\" to \"" +
                        arcFile.getAbsolutePath() + "\". Error: " +
                        e.getMessage());
            }
            return arcFile.getAbsolutePath();

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

/**
 * копировать файл в zip архив
 * @param fileName имя файла
 * @param publicPathName путь файла
 * @param archivePathName путь архивного файла
 * @return имя архивного файла
 * @exception Exception
*/

    public static String copyFileToZipArchive(String fileName, String publicPathName, String archivePathName)
            throws Exception {
        try {

            String fullArcName = null;
            fullArcName = archivePathName;
            fullArcName = makeArcDir(fullArcName, true);
            // Swaps the last extension for .zip: report.txt becomes report.zip, a.b.csv becomes
            // a.b.zip, and a name without a dot gets .zip appended.
            int index=fileName.lastIndexOf(".");
            if (index==-1) index=fileName.length();
               
            File arcFile = createArcFile(fileName.substring(0,index)+".zip", fullArcName, true);
            // The single zip entry keeps the original file name with its extension, while the
            // archive file itself gets the time prefix from createArcFile.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(arcFile));
                 FileInputStream in = new FileInputStream(publicPathName+"/"+fileName)) {
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(fileName));
                // Transfer bytes from the file to the ZIP file
                int len;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

// Complete the entry
                out.closeEntry();
                in.close();

                out.close();
            } catch (Exception e) {
                throw new Exception("Can not copy \"" + fileName + "\"" +
                        " from \"" + publicPathName + "\" to \"" +
                        arcFile.getAbsolutePath() + "\". Error: " +
                        e.getMessage());
            }
            return arcFile.getAbsolutePath();

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

    /**
     * With addDateDirs the name is prefixed with the current HHmmss, so report.txt becomes
     * dir/HHmmssreport.txt, and the same name archived twice within one second maps to the same
     * target. Without addDateDirs the target is simply fullArcName/fileName.
     */
    private static File createArcFile(String fileName, String fullArcName, boolean addDateDirs) {
        String startSymbols;
        String an = "";
        if (addDateDirs) {
            // Names of two characters or fewer are used whole, so substring never runs past the
            // end.
            if (fullArcName.length() <= 2) {
                startSymbols = fullArcName;
            } else {
                startSymbols = fullArcName.substring(0, 2);
            }
            // A drive prefix like "C:", a leading "./" or "/" keeps the path as given, so it stays
            // the directory makeArcDir created. Otherwise "arc" becomes "./arc".
            if (!(startSymbols.matches("([A-Z]|[a-z]):") || startSymbols.startsWith("./") || startSymbols.startsWith("/"))) // учитываем диск именно дл€ версии дл€ виндовых систем
            {
                an = "./";
            }

            an += fullArcName + "/" + TimeUtils.getCurrentTimeHHmmss() + fileName;
        
            return new File(an);
        }
        return new File(fullArcName + "/" + fileName);
    }

    /**
     * Copies one byte per read and write call, without buffering. If the destination cannot be
     * opened, the source opened just before is closed before throwing; once both are open, finally
     * closes them whether or not the copy fails.
     */
    public static void CopyFile(String src, String dst) throws Exception {
        FileInputStream fin;
        FileOutputStream fout;
        int i;
        try {
            // открываем файл дл€ чтени€
            fin = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            throw new Exception("File " + src + " not found");
        }
        try {
            // открываем файл дл€ записи
            fout = new FileOutputStream(dst);
        } catch (FileNotFoundException e) {
            fin.close();
            throw new Exception("Error opening file " + dst);
        }
        try {
            // копируем данные
            do {
                i = fin.read();
                if (i != -1) {
                    fout.write(i);
                }
            } while (i != -1);
        } catch (IOException e) {
            throw new Exception("File copy error: " + e.getMessage());
        } finally {
            fin.close();
            fout.close();
        }
    } // --- конец CopyFile

    /**
     * Sizes a char buffer from the file's byte length and reads until the buffer is full or the
     * reader hits the end. Only the chars actually read are returned, so a file that decodes to
     * fewer chars than bytes gets no padding. An empty file gives an empty string, and a missing
     * file fails in FileReader and is rethrown with its absolute path.
     */
    public static String getContectsOfFile(String fileName) throws Exception {
       File file = new File(fileName);
        try {
            int size = (int) file.length();
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                char content[] = new char[size];
                int total = 0;
                int n;
                while (total < size && (n = in.read(content, total, size - total)) > 0) {
                    total += n;
                }
                return String.valueOf(content, 0, total);
            }
        } catch (Exception e) {
           throw new Exception("Can not read \"" + file.getAbsolutePath()+"\"\n Error: " +
                        e.getMessage());
        }
    }

    
}
