/*
 * Per-widget strategy that BindManager calls to attach, redraw and detach a single BindRule.
 */
package net.sf.evraro;

public interface ViewBinder {
    public void onBind(BindRule bindRule, MiniExpressionLanguage mel) throws Exception;
    public void onRefreshView(BindRule bindRule, MiniExpressionLanguage mel) throws Exception;
    public void onUnbind(BindRule bindRule) throws Exception;
    
}
