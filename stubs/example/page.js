// Example page: opens the designer on meta.xml beside this file. The "Kaydet" button calls
// saveDesign(), which prints the saved RDL and answers that it was saved.
applet.openDotMatrixVoucher("file:stubs/example/meta.xml", "", "Örnek Fiş Dizaynı");

function saveDesign() {
	java.lang.System.out.println(applet.getSavedDesign());
	applet.setDesignSaveResult("OK");
}
