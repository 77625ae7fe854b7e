/*
 * Serializable record describing a member card: card and product names, sale agent, partner, input
 * time as text, final price and car brand, with one getter and setter per field.
 */
package cn.daltara.util;

import java.io.Serializable;

public class MemberCard implements Serializable{

	private static final long serialVerisonUID = 1l;
	private String CardName;
	private int ID;
	private String SaleAgent;
	private String PartnerName;
	private String InputTime;
	/**
	 * Stored as a float, so a price such as 19.99 is held only approximately, as about 19.9899998.
	 */
	private float FinalPrice;
	private String ProductName;
	private String CarBrand;
	
	
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	/**
	 * ID is a primitive int, so a card whose ID was never set reads 0.
	 */
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getSaleAgent() {
		return SaleAgent;
	}
	public void setSaleAgent(String saleAgent) {
		SaleAgent = saleAgent;
	}
	public String getPartnerName() {
		return PartnerName;
	}
	public void setPartnerName(String partnerName) {
		PartnerName = partnerName;
	}
	public String getInputTime() {
		return InputTime;
	}
	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}
	public float getFinalPrice() {
		return FinalPrice;
	}
	public void setFinalPrice(float finalPrice) {
		FinalPrice = finalPrice;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getCarBrand() {
		return CarBrand;
	}
	public void setCarBrand(String carBrand) {
		CarBrand = carBrand;
	}
	
}
