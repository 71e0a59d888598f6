/*
 * A plain value holder for one list row's name, size text, path and folder flag; the constructor
 * only copies its arguments into the fields.
 */
package tortatec.apps.quicklockfree;

public class ListItemValue {

public String fileName;
public String fileSize;
public boolean isDirectory;
public String filePath;

public ListItemValue(String mFileName, String mFileSize, String mFilePath, boolean mIsDirectory){
    filePath=mFilePath;
    fileName= mFileName;
    fileSize= mFileSize;
    isDirectory=mIsDirectory;
}

}
