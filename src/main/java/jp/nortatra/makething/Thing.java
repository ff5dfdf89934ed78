/*
 * Exposes a settable parameter array and a table describing those parameters.
 */
package jp.nortatra.makething;

public interface Thing {

	public Object[] getParameter();
	public void setParameter(Object[] parameter);
	public Object[][] getParameterDefine();

}
