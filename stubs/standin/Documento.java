// Stand-in back end (see StandIn): the check digits of a CPF (11 digits) or a CNPJ (14 digits).
package standin;

final class Documento {

	private Documento() {
	}

	static boolean valido(String documento) {
		String d = documento.replaceAll("\\D", "");
		if (d.length() == 11)
			return digito(d, 9, 10) == d.charAt(9) - '0' && digito(d, 10, 11) == d.charAt(10) - '0';
		if (d.length() == 14)
			return digito(d, 12, 5) == d.charAt(12) - '0' && digito(d, 13, 6) == d.charAt(13) - '0';
		return false;
	}

	/** The check digit of the first n digits, weights from peso down (CPF) or cycling 9..2 (CNPJ). */
	private static int digito(String d, int n, int peso) {
		int soma = 0;
		for (int i = 0; i < n; i++) {
			soma += (d.charAt(i) - '0') * peso;
			peso = d.length() == 11 ? peso - 1 : (peso == 2 ? 9 : peso - 1);
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
