/*
 * One-method interface whose implementers receive an integer request ID plus three strings.
 */
package com.zalmeren.eClass.ui.circle;

public interface showCEView {

    public void showView(int requestID,String mes,String content,String string);
}
