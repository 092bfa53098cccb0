/*
 * Holds one postal-code lookup result as three strings, filled either through the setters or from
 * a JSON object. The JSON constructor reads the keys "cep", "bairro" and "complemento" with
 * optString, so a missing key gives an empty string, not null or an exception.
 */
package sb.exalla.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Um CEP encontrado numa busca por endereço (número do CEP, bairro e complemento).
 */
public class Cep implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _numero;
	private String _bairro;
	private String _complemento;

	public Cep() {
	}

	public Cep(JSONObject json) {
		_numero = json.optString("cep");
		_bairro = json.optString("bairro");
		_complemento = json.optString("complemento");
	}

	public String getNumero() {
		return _numero;
	}

	public void setNumero(String value) {
		_numero = value;
	}

	public String getBairro() {
		return _bairro;
	}

	public void setBairro(String value) {
		_bairro = value;
	}

	public String getComplemento() {
		return _complemento;
	}

	public void setComplemento(String value) {
		_complemento = value;
	}
}
