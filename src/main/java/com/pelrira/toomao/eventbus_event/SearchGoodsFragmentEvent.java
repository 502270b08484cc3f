/*
 * Carries two strings, a message and a search keyword, both fixed at construction and read back
 * through their own getters.
 */
package com.pelrira.toomao.eventbus_event;

public  class   SearchGoodsFragmentEvent
{
	String   msg = null;
	String   keyWord = null;
	
	public SearchGoodsFragmentEvent(String msg,String keyWord)
	{
		this.msg = msg;
		this.keyWord = keyWord;
	}
	
	public   String  getMsg()
	{
		return msg;
	}
	
	public   String  getKeyWord()
	{
		return   keyWord;
	}

}
