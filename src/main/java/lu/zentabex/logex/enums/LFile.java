package lu.zentabex.logex.enums;

import java.io.File;

/**
 * A list of all files used by this plugin. There is one variable for the associated {@link File}
 * and one for the path as {@link String}.
 * 
 * To access the file, use {@link #getFile()}. To access the path as {@link String}, use {@link #getPath()}
 */

public enum LFile {

	/**
	 * Must be declared before the constants that build on its File. Paths starting with "./"
	 * resolve against the process working directory.
	 */
	logex_database_folder("./LogEx Database/"),
	logdata_ldb(logex_database_folder.getFile(),"logdata.ldb"),
	playerdata_ldb(logex_database_folder.getFile(),"playerdata.ldb"),
	usagedata_ldb(logex_database_folder.getFile(),"usagedata.ldb"),
	/**
	 * Built from its own path string, not from logex_database_folder's File.
	 */
	command_log_folder("./LogEx Database/Outputs/");
	
	private File f;
	private String p;
	
	LFile(File dir, String f)
	{
		this.f = new File(dir,f);
		p = this.f.getPath();
	}
	
	LFile(String f)
	{
		this.f = new File(f);
		p = this.f.getPath();
	}
	
	/**
	 * @return The associated {@link File} of this {@link LFile}
	 */
	public File getFile()
	{
		return f;
	}
	
	/**
	 * @return The path linked to this {@link LFile}
	 */
	public String getPath()
	{
		return p;
	}
	
}
