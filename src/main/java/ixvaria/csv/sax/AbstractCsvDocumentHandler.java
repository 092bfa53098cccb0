package ixvaria.csv.sax;

/** Classe somente para sobreposição dos métodos e não ter que implementá-los todos */
@Deprecated
public abstract class AbstractCsvDocumentHandler implements CsvDocumentHandler {
	/**
	 * Every callback does nothing, so subclasses override only the events they need.
	 */
	@Override
	public void beginDocument() {}
	@Override
	public void beginSection(String secao) {}
	@Override
	public void readLine(String secao, String linha) {}
	@Override
	public void endSection(String secao) {}
	@Override
	public void endDocument() {}
}
