/*
 * Holds everything one binding needs: the widget, the owning BindManager, the expression and
 * whichever options its binder uses. BindManager sets format and converter for text views, the
 * click listener and converter for compound buttons, the onClick string for plain buttons,
 * readOnly and converter for edit texts, and items, exprGet, exprSet and both layouts for
 * spinners. Options left unset stay null or false.
 */
package net.sf.evraro;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.List;

public class BindRule {

	private View view;
	
	private BindManager bindManager;
	
	private String expr;
	private String format;
	
	private Converter converter;
	private boolean readOnly;
	
	private String onClick;
	private OnClickListener onClickListener;
	
	private List<Object> items;
	private String exprGet;
	private String exprSet;
	/**
	 * Boxed, so a layout that was never set reads as null rather than 0.
	 */
	private Integer resLayout;
	private Integer dropDownResLayout;
	
	public BindRule(View view, BindManager bindManager, String expr) {
		this.view = view;
		this.expr = expr;
		this.bindManager = bindManager;
	}
	
	public String getExprGet() {
		return exprGet;
	}
	public void setExprGet(String exprGet) {
		this.exprGet = exprGet;
	}
	
	public String getExprSet() {
		return exprSet;
	}
	public void setExprSet(String exprSet) {
		this.exprSet = exprSet;
	}
	
	public List<Object> getItems() {
		return items;
	}
	public void setItems(List<Object> items) {
		this.items = items;
	}
	
	public void setExpr(String expr) {
		this.expr = expr;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public View getView() {
		return view;
	}
	
	public String getExpr() {
		return expr;
	}
	
	public BindManager getBindManager() {
		return bindManager;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getFormat() {
		return format;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public String getOnClick() {
		return onClick;
	}
	
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	
	public Converter getConverter() {
		return converter;
	}
	
	public void setConverter(Converter converter) {
		this.converter = converter;
	}
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setResLayout(Integer resLayout) {
		this.resLayout = resLayout;
	}

	public Integer getResLayout() {
		return resLayout;
	}

	public void setDropDownResLayout(Integer dropDownResLayout) {
		this.dropDownResLayout = dropDownResLayout;
	}

	public Integer getDropDownResLayout() {
		return dropDownResLayout;
	}

	/**
	 * Two rules are equal when they hold the same view instance and equal expressions; format,
	 * converter and every other option are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof BindRule) {
			BindRule bindRule = (BindRule) o;
			
			return bindRule.view == view && bindRule.expr.equals(expr);
		}
		
		return false;
	}
}
