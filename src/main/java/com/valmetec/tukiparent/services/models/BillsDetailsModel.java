/*
 * Maps a bill-detail reply with Gson: FLAG and MESSAGE at the top, then a VIEW with one bill's
 * header fields and its list of items. Amounts, dates, quantities and ids all arrive as strings,
 * so any arithmetic or date handling is left to callers, who must parse them. Items use the static
 * ItemsItem class, while VIEW is a non-static inner class.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillsDetailsModel{

	/**
	 * A primitive, so it defaults to false when FLAG is absent.
	 */
	@SerializedName("FLAG")
	private boolean flag;

	@SerializedName("MESSAGE")
	private String message;

	@SerializedName("VIEW")
	private VIEW view;

	public void setMESSAGE(String message){
		this.message = message;
	}

	public String getMESSAGE(){
		return message;
	}

	public void setFLAG(boolean flag){
		this.flag = flag;
	}

	public boolean isFLAG(){
		return flag;
	}

	public void setVIEW(VIEW view){
		this.view = view;
	}

	public VIEW getVIEW(){
		return view;
	}

	public class VIEW{

		@SerializedName("bill_id")
		private String billId;

		@SerializedName("issued_by")
		private String issuedBy;

		@SerializedName("student_name")
		private String studentName;

		@SerializedName("notes")
		private String notes;

		@SerializedName("bill_date")
		private String billDate;

		/**
		 * Kept as text; nothing here checks it against the items' amounts.
		 */
		@SerializedName("total_amount")
		private String totalAmount;

		@SerializedName("bill_no")
		private String billNo;

		@SerializedName("detail")
		private String detail;

		/**
		 * Null, not empty, when the reply has no items key, so callers have to check before
		 * iterating.
		 */
		@SerializedName("items")
		private List<ItemsItem> items;

		public void setBillId(String billId){
			this.billId = billId;
		}

		public String getBillId(){
			return billId;
		}

		public void setIssuedBy(String issuedBy){
			this.issuedBy = issuedBy;
		}

		public String getIssuedBy(){
			return issuedBy;
		}

		public void setStudentName(String studentName){
			this.studentName = studentName;
		}

		public String getStudentName(){
			return studentName;
		}

		public void setNotes(String notes){
			this.notes = notes;
		}

		public String getNotes(){
			return notes;
		}

		public void setBillDate(String billDate){
			this.billDate = billDate;
		}

		public String getBillDate(){
			return billDate;
		}

		public void setTotalAmount(String totalAmount){
			this.totalAmount = totalAmount;
		}

		public String getTotalAmount(){
			return totalAmount;
		}

		public void setBillNo(String billNo){
			this.billNo = billNo;
		}

		public String getBillNo(){
			return billNo;
		}

		public void setDetail(String detail){
			this.detail = detail;
		}

		public String getDetail(){
			return detail;
		}

		public void setItems(List<ItemsItem> items){
			this.items = items;
		}

		public List<ItemsItem> getItems(){
			return items;
		}
	}

	/**
	 * Static, unlike VIEW, so it can exist without an outer BillsDetailsModel; amount and qty are
	 * strings, so something like 2 times 150 needs both parsed first.
	 */
	public static class ItemsItem{

		@SerializedName("amount")
		private String amount;

		@SerializedName("qty")
		private String qty;

		@SerializedName("name")
		private String name;

		public void setAmount(String amount){
			this.amount = amount;
		}

		public String getAmount(){
			return amount;
		}

		public void setQty(String qty){
			this.qty = qty;
		}

		public String getQty(){
			return qty;
		}

		public void setName(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}
	}
}
