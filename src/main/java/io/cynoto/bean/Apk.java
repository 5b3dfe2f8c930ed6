/*
 * Holder for one application listing. It keeps descriptive strings (id, name, categry, size,
 * sysinfo, version, packname, utime, star, dsize, description) and CynoToFile references for a
 * logo, a file and a list of pictures.
 */
package io.cynoto.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any field
 * change alters it.
 */
public class Apk implements Serializable {
	private String id;
	private String name;
	private String categry;
	private String size;
	private String sysinfo;
	private String version;
	private String packname;
	private String utime;
	private String star;						//评分
	private String dsize;						//下载次数
	private String description;				//描述
	private CynoToFile logo;
	private CynoToFile file;
	/**
	 * Starts empty, so getPic returns a list even when no pictures were set.
	 */
	private ArrayList<CynoToFile> pic = new ArrayList<CynoToFile>();
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategry() {
		return categry;
	}

	public void setCategry(String categry) {
		this.categry = categry;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSysinfo() {
		return sysinfo;
	}

	public void setSysinfo(String sysinfo) {
		this.sysinfo = sysinfo;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getDsize() {
		return dsize;
	}

	public void setDsize(String dsize) {
		this.dsize = dsize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CynoToFile getLogo() {
		return logo;
	}

	public void setLogo(CynoToFile logo) {
		this.logo = logo;
	}

	public ArrayList<CynoToFile> getPic() {
		return pic;
	}

	public void setPic(ArrayList<CynoToFile> pic) {
		this.pic = pic;
	}

	public CynoToFile getFile() {
		return file;
	}

	/**
	 * Named setFilelink, yet it writes the same file field that getFile returns.
	 */
	public void setFilelink(CynoToFile file) {
		this.file = file;
	}
	
	public void setUtime(String utime) {
		this.utime = utime;
	}
	
	public String getUtime() {
		return utime;
	}

}
