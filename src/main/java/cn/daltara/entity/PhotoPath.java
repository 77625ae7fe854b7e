/*
 * Holds one check item for photo capture, made up of an id, an item name, the step it belongs to
 * and a key-item flag, exposed through getters and setters.
 */
package cn.daltara.entity;

public class PhotoPath {
	private int ID;
	private String ItemName;
	private int CheckStep;
	private boolean IsKeyCheckItem;

	/**
	 * Leaves the numbers at 0, the name null and the flag false.
	 */
	public PhotoPath() {
	}

	public PhotoPath(int iD, String itemName, int checkStep,
			boolean isKeyCheckItem) {
		super();
		ID = iD;
		ItemName = itemName;
		CheckStep = checkStep;
		IsKeyCheckItem = isKeyCheckItem;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public int getCheckStep() {
		return CheckStep;
	}

	public void setCheckStep(int checkStep) {
		CheckStep = checkStep;
	}

	/**
	 * The boolean getter is named isIsKeyCheckItem, with the prefix doubled, so callers must use
	 * that exact name.
	 */
	public boolean isIsKeyCheckItem() {
		return IsKeyCheckItem;
	}

	public void setIsKeyCheckItem(boolean isKeyCheckItem) {
		IsKeyCheckItem = isKeyCheckItem;
	}
	
	
	
}
