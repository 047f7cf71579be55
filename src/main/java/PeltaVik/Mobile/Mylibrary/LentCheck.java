/*
 * Turns a numeric lend error code into a localized message. getMessage scans ErrorType for the
 * constant with that number, then a switch picks the string resource for it. The five boolean
 * flags are written only through their setters and getMessage does not read them. ShowType names
 * two kinds of alert dialog.
 */
package PeltaVik.Mobile.Mylibrary;

import PeltaVik.Mobile.R;

import android.content.Context;

public class LentCheck 
{
	private boolean l_overLent = false;
	private boolean l_delay = false;
	private boolean l_lostLent = false;	 
	private boolean l_ReLent = false;
	private boolean l_NotLent = false;
	
	public LentCheck()
	{
	
	}
	
	public void setDelayLent(boolean value)
	{
		l_delay = value;
	}
	public void setOverLent(boolean value)
	{
		l_overLent = value;
	}
	public void setLostLent(boolean value)
	{
		l_lostLent = value;
	}
	public void setIsReLent(boolean value)
	{
		l_ReLent = value;
	}	
	public void setNotLent(boolean value)
	{
		l_NotLent = value;
	}
	
	/**
	 * Returns an empty string when errorcode matches no constant or matches 0 (None), since
	 * neither reaches a case. For example, errorcode 99 becomes KojeChk and yields the kojechk
	 * resource. The context is needed only to resolve the resource strings.
	 */
	public String getMessage(Context context,int errorcode,String messagestr)
	{
		String Ans="";
		ErrorType errortype = ErrorType.None;
		
		// A linear scan where the first constant whose number equals errorcode wins, so the
		// numbers must stay unique.
		for(ErrorType f : ErrorType.values())
		{
			if(errorcode == f.getErrorType())
			{
				errortype = f;
				break;
			}
		}
		
		switch(errortype)
		{
			case NotRno:
				Ans = context.getString(R.string.lent_error_notrno);
				break;
			case IsPabon:
				Ans = context.getString(R.string.lent_error_pabon);
				break;
			case IsLost:
				Ans = context.getString(R.string.lent_error_lost);
				break;
			case NotYuhyng:
				Ans = context.getString(R.string.lent_error_notyuhung);
				break;
			case NowReturn:
				Ans = context.getString(R.string.lent_error_nowreturn);
				break;
			case IsReserve:
				Ans = context.getString(R.string.lent_error_reserve);
				break;
			case IsLented:
				Ans = context.getString(R.string.lent_error_lented);
				break;
			case IsDelay:
				Ans = context.getString(R.string.lent_error_delay);
				break;
			case IsHold:
				Ans = context.getString(R.string.lent_error_hold);
				break;
			case NotSinbun:
				Ans = context.getString(R.string.lent_error_notsinbun);
				break;
			case IsOver:
				Ans = context.getString(R.string.lent_error_over);
				break;
			case IsDirect:
				Ans = context.getString(R.string.lent_error_direct);
				break;
			case IsAv:
				Ans = context.getString(R.string.lent_error_av);
				break;
			case NotLentGigan:
				Ans = context.getString(R.string.lent_error_notlentgigan);
				break;
			case IsScrap:
				Ans = context.getString(R.string.lent_error_scrap);
				break;
			case Bind:
				Ans = context.getString(R.string.lent_error_bind);
				break;
			case NoUsrView:
				Ans = context.getString(R.string.lent_error_nousrview);
				break;
			case IsInsu:
				Ans = context.getString(R.string.lent_error_insu);
				break;
			case CKLentEx:
				// Only this case reads messagestr, which must hold at least three '^'-separated
				// fields. Fields 1 and 2 fill the format's two slots, so "x^A^B" passes A and B.
				Ans = String.format(context.getString(R.string.lent_error_lentex),messagestr.split("\\^")[1],messagestr.split("\\^")[2]);
				break;
			case ChkLost:
				Ans = context.getString(R.string.lent_error_checklost);
				break;
			case KojeChk:
				Ans = context.getString(R.string.lent_error_kojechk);
				break;
				
		}
		
		return Ans;
		
	}
	public enum ErrorType
	{
		/**
		 * The numbers run 0 to 20 without gaps and then jump to 99 for KojeChk. getMessage matches
		 * on these numbers, not on ordinal(), so the order of the constants can change freely.
		 */
		None(0),NotRno(1),IsPabon(2),IsLost(3),NotYuhyng(4),NowReturn(5),IsReserve(6),IsLented(7),
		IsDelay(8),IsHold(9),NotSinbun(10),IsOver(11),IsDirect(12),IsAv(13),NotLentGigan(14),IsScrap(15),
		Bind(16),NoUsrView(17),IsInsu(18),CKLentEx(19),ChkLost(20),KojeChk(99);
		
		private int TypeNum;
		private ErrorType(int typeNum) { this.TypeNum = typeNum ; }
		public int getErrorType() { return TypeNum; }
	}
	//alert_dialog 종류를 분류
	public enum ShowType
	{
		OkOnly,YesNo	
	}
	
}
