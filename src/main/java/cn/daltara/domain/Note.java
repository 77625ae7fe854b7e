/*
 * Pairs a sign id with note text and renders both as a small JSON object, URL-encoding the note as
 * UTF-8.
 */
package cn.daltara.domain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Note {
	private String SignId;
	private String Note;
	
	
	public Note() {
	}


	public Note(String signId, String note) {
		SignId = signId;
		Note = note;
	}


	public String getSignId() {
		return SignId;
	}


	public void setSignId(String signId) {
		SignId = signId;
	}


	public String getNote() {
		return Note;
	}


	public void setNote(String note) {
		Note = note;
	}
	
	@Override
	public String toString() {
		String result = new String();
		try {

			// Encoding turns a space into + and a quote into %22, so the note can't break the
			// quotes, while SignId is inserted raw.
			result = "{\"SignId\":"+"\""+SignId+"\""+",\"note\":"+"\""+URLEncoder.encode(this.Note,"utf-8")+"\"}";
		
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		};
		
		return  result;
	}

}
