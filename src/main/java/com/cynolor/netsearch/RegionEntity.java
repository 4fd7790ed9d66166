package com.cynolor.netsearch;

import java.util.LinkedList;
import java.util.List;

/**
 * A province (entity type 1, with its cities in getList) or a city (type 2) of the search area
 * list; a row with only a full name is a letter header.
 */
public class RegionEntity {
	private int id;
	private int entityType;
	private boolean searchabled;
	private String x;
	private String y;
	private String cidName;
	private String codeName;
	private String fullName;
	private String jianpin;
	private String fatherCode;
	private String fatherName;
	private List<RegionEntity> list = new LinkedList<RegionEntity>();

	public void setId(int id) {
		this.id = id;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public void setSearchabled(boolean searchabled) {
		this.searchabled = searchabled;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setCidName(String cidName) {
		this.cidName = cidName;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setJianpin(String jianpin) {
		this.jianpin = jianpin;
	}

	public void setFatherCode(String fatherCode) {
		this.fatherCode = fatherCode;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public List<RegionEntity> getList() {
		return list;
	}
}
