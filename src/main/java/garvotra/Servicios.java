/*
 * Runs one electronic-document command, chosen by args[0], entirely from inside the constructor,
 * which picks a path separator, checks the configured WSDL location through Encrypt, and then
 * dispatches. Most commands fill a DatosDocumento or ConsultarRucDVRequest, call the shared
 * ConexionWS, and then swap System.out for a TeePrintStream over a report .txt in a configured
 * directory before printing the reply fields. The TXT commands send files from the origin
 * directory and move accepted ones to the destination directory. The offline-generation command
 * also renames xmlEnc.json to <name>.json, which SubirJsonOffLineGen later decrypts and posts over
 * HTTP with a token from the authentication API. enviarJson and subirJsonOffLineGen share
 * statusEnv, msgEnv and dProtAut, and System.out stays replaced once a command sets it.
 */
package garvotra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.datacontract.schemas._2004._07.services.ConsultarRucDVRequest;
import org.datacontract.schemas._2004._07.services.DatosDocumento;
import org.datacontract.schemas._2004._07.services.InfoRuc;
import org.datacontract.schemas._2004._07.services.ObjectFactory;
import org.datacontract.schemas._2004._07.services_logic_caching.ArrayOflistTracking;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import tf_pa_transmisionFel.ConexionWS;
import tf_pa_transmisionFel.PropertyGetter;
import tf_pa_transmisionFel.Respuesta;

import tf_pa_usoPosterior.UsoPosterior;

/**
 * Creating an instance runs exactly one command, since all work starts from the constructor and
 * the class has no other public entry point besides getVersionApp.
 */
public class Servicios {

    /**
     * Printed by version() through getVersionApp, next to the versions reported by the two
     * libraries.
     */
    public String versionApp = "V-1.0.0.6";
    /**
     * One ConexionWS per instance serves every web-service command; usoPosterior is used only to
     * report its library version.
     */
    ConexionWS conexionWS = new ConexionWS();
    UsoPosterior usoPosterior = new UsoPosterior();
    /**
     * These five properties are read from the PropertyGetter singleton once, while the field
     * initializers run and before the constructor body runs, so they are fixed for the whole
     * command; the two tokens feed both the RUC request and obtenerToken.
     */
    String tokenEmpresa = PropertyGetter.getInstance().getProperty("felTrans.tokenEmpresa");
    String tokenPassword = PropertyGetter.getInstance().getProperty("felTrans.tokenPassword");
    String apiAutenticacion = PropertyGetter.getInstance().getProperty("felTrans.apiAutenticacion");
    String apiSubirJson = PropertyGetter.getInstance().getProperty("felTrans.apiSubirJson");
    String wsdlLocation = PropertyGetter.getInstance().getProperty("felTrans.wsdlLocation");

    /**
     * Written by enviarJson and read by subirJsonOffLineGen; if the connection fails before a
     * response code arrives it keeps its initial 0, which sends the upload down the HTTP error
     * branch.
     */
    int statusEnv = 0;
    String msgEnv = "";
    /**
     * Authorization number taken from gInfProt by enviarJson; printed only when the upload is
     * accepted.
     */
    String dProtAut = "";

    String osName = System.getProperty("os.name");
    /**
     * Stays null until the constructor sets it; every path in the command methods is built only
     * after that.
     */
    String rutaDir;

    /**
     * Keeps "nnn" when wsdlLocation contains neither marker, and that value is what getValidWsdl
     * then receives.
     */
    String wsdlS = "nnn";

    /**
     * args needs at least one element, plus as many as the chosen command reads;
     * ConsultaDocumentos, for example, reads args[1] to args[5].
     */
    public Servicios(String[] args) {

        // A plain substring test on os.name: any name containing "Windows" gives a backslash, and
        // every other system gives a forward slash.
        if (osName.contains("Windows")) {
            rutaDir = "\\";
        } else {
            rutaDir = "/";
        }

        if (wsdlLocation.contains("hka")) {
            wsdlS = "hka";
        }
        // Checked after "hka", so a location containing both substrings ends with wsdlS = "ebi".
        if (wsdlLocation.contains("ebi")) {
            wsdlS = "ebi";
        }

        Encrypt encrypt = new Encrypt();
        // When the check fails, args[0] is blanked so the switch below can only reach the default
        // branch; no command runs.
        if (!encrypt.getValidWsdl(wsdlS)) {
            args[0] = "";
        }

        // Switching on a String compares with equals, so command names are case-sensitive:
        // "procesartxt" falls to the default message.
        switch (args[0]) {
            case "FoliosRestantes":
                foliosRestantes();
                break;
            case "ConsultaDocumentos":
                consultaDocumentos(args[1], args[2], args[3], args[4], args[5]);
                break;
            case "AnularDocumentos":
                anularDocumentos(args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            case "EnvioCorreo":
                envioCorreo(args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            case "ConsultarRuc":
                consultarRuc(args[1], args[2]);
                break;
            case "RastreoCorreos":
                rastreoCorreos(args[1]);
                break;
            // Both TXT variants reach an overload of procesarTxt: the one without arguments sends
            // every .txt in the origin directory, and the one with a name sends a single file.
            case "ProcesarTxt":
                procesarTxt();
                break;
            case "ProcesarTxtInd":
                procesarTxt(args[1]);
                break;
            // The two offline commands differ after a successful send: one writes a "-OL" copy
            // holding the CUFE, and the other renames xmlEnc.json for the later JSON upload.
            case "ProcesarTxtOffLine":
                procesarTxtOffLine(args[1]);
                break;
            case "ProcesarTxtOffLineGen":
                procesarTxtOffLineGen(args[1]);
                break;
            case "SubirJsonOffLineGen":
                subirJsonOffLineGen(args[1]);
                break;
            case "DescargarPDF":
                descargarPDF(args[1], args[2], args[3], args[4], args[5]);
                break;
            case "DescargarXML":
                descargarXML(args[1], args[2], args[3], args[4], args[5]);
                break;
            case "-version":
                version();
                break;
            // Shows a new Configuracion through setVisible(true); any exception it throws while
            // being built is printed here.
            case "Configuracion":
                configuracion();
                break;
            default:
                System.out.println("Servicio no habilitado");
                break;
        }
    }

    /**
     * Queries the remaining folio counts and writes them to a single report file,
     * FoliosRestantes.txt, which each run overwrites.
     */
    private void foliosRestantes() {

        final File dirFoliosRestantes = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioFoliosRestantes"));
        String ruta = dirFoliosRestantes + rutaDir + "FoliosRestantes";

        try {
            // The web call comes before the report redirect, so if it throws, the catch prints
            // only to the original console and no report file is created.
            Respuesta respuesta = conexionWS.consultarFolios();

            Date fecha = new Date();
            // The day and month names follow the JVM default locale, so the report text changes
            // with the machine's language.
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            // mkdirs creates any missing parent directories too, so a nested report path works on
            // the first run.
            if (!dirFoliosRestantes.exists()) {
                dirFoliosRestantes.mkdirs();
            }
            // A FileOutputStream opened without append truncates any earlier report with the same
            // name.
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            // From here on every println, including the one in the catch, goes through the
            // TeePrintStream built over the report file and the console stream that was current
            // before this point.
            System.setOut(respConsola);

            // println of the separator writes it and then another line end, giving a blank gap
            // before the header.
            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Consulta de Folios Restantes ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Folios Totales Ciclo: " + respuesta.getFoliosTotalesCiclo());
            System.out.println("Folios Disponible Ciclo: " + respuesta.getFoliosDisponibleCiclo());
            System.out.println("Folios Fecha Ciclo: " + respuesta.getFechaCiclo());
            System.out.println("Folios Licencia: " + respuesta.getLicencia());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

        } catch (Exception e) {
            // Reached after the redirect only if a getter on the reply throws, so that error is
            // printed through the report stream.
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Prints this application's version and both library versions; it writes no report file, so
     * the output stays on the original console.
     */
    private void version() {

        try {
            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Version Actual ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Version app. Pa_usoServicios: " + getVersionApp());
            System.out.println("Version lib. Tf_Pa_TransmisionFel: " + conexionWS.getVersionLib());
            System.out.println("Version lib. Tf_Pa_UsoPosterior  : " + usoPosterior.getVersionLib());

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    private void configuracion() {

        try {
            new Configuracion().setVisible(true);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Builds the document key from the five arguments, asks the service for the document's status,
     * and writes a report named after the key.
     */
    private void consultaDocumentos(String suc, String punto, String tipoD, String tipoE, String doc) {

        DatosDocumento datosDocumento = new DatosDocumento();
        ObjectFactory factoryResp = new ObjectFactory();
        final File dirConsultaDocumentos = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioConsultaDocumentos"));
        // For a directory "out" on Linux with arguments 0001, 01, 01, 01 and 123, ruta is
        // "out/0001-01-01-01-123" and the report is that path plus ".txt".
        String ruta = dirConsultaDocumentos + rutaDir + suc + "-" + punto + "-" + tipoD + "-" + tipoE + "-" + doc;

        try {

            // Informacion necesaria para solicitar 
            // el estatus de un DOCUMENTO POR MEDIO de CONSECUTIVO
            datosDocumento.setCodigoSucursalEmisor(factoryResp.createDatosDocumentoCodigoSucursalEmisor(suc));
            datosDocumento.setPuntoFacturacionFiscal(factoryResp.createDatosDocumentoPuntoFacturacionFiscal(punto));
            datosDocumento.setTipoDocumento(factoryResp.createDatosDocumentoTipoDocumento(tipoD));
            datosDocumento.setTipoEmision(factoryResp.createDatosDocumentoTipoEmision(tipoE));
            datosDocumento.setNumeroDocumentoFiscal(factoryResp.createDatosDocumentoNumeroDocumentoFiscal(doc));

            // The query runs before the report redirect, so a failing call leaves no report and
            // shows its error only on the console.
            Respuesta respuesta = conexionWS.consultarEstatusFactura(datosDocumento);

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirConsultaDocumentos.exists()) {
                dirConsultaDocumentos.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Consulta de Estado del Documento ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Sucursal: " + suc + ", Punto Fact: " + punto + ", Tipo Doc: " + tipoD
                    + ", Tipo Emi: " + tipoE + ", Documento: " + doc);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Estado Documento: " + respuesta.getEstatusDocumento());
            System.out.println("Mensaje Documento: " + respuesta.getMensajeDocumento());
            System.out.println("Fecha Emision: " + respuesta.getFechaEmisionDocumento());
            System.out.println("Fecha Recepcion: " + respuesta.getFechaRecepcionDocumento());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Requests cancellation of the keyed document with the given reason; the report shares the
     * key-based name used by the status query, but it is written to the cancellation directory.
     */
    private void anularDocumentos(String suc, String punto, String tipoD, String tipoE, String doc, String motivo) {

        DatosDocumento datosDocumento = new DatosDocumento();
        ObjectFactory factoryResp = new ObjectFactory();
        final File dirAnularDocumentos = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioAnularDocumentos"));
        String ruta = dirAnularDocumentos + rutaDir + suc + "-" + punto + "-" + tipoD + "-" + tipoE + "-" + doc;

        try {
            // Informacion necesaria para solicitar 
            // la anulacion de un DOCUMENTO POR MEDIO de CONSECUTIVO
            datosDocumento.setCodigoSucursalEmisor(factoryResp.createDatosDocumentoCodigoSucursalEmisor(suc));
            datosDocumento.setPuntoFacturacionFiscal(factoryResp.createDatosDocumentoPuntoFacturacionFiscal(punto));
            datosDocumento.setTipoDocumento(factoryResp.createDatosDocumentoTipoDocumento(tipoD));
            datosDocumento.setTipoEmision(factoryResp.createDatosDocumentoTipoEmision(tipoE));
            datosDocumento.setNumeroDocumentoFiscal(factoryResp.createDatosDocumentoNumeroDocumentoFiscal(doc));

            // The reason travels as a separate argument and is not part of DatosDocumento.
            Respuesta respuesta = conexionWS.anulacionFactura(datosDocumento, motivo);

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirAnularDocumentos.exists()) {
                dirAnularDocumentos.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Anulacion de Documento ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Sucursal: " + suc + ", Punto Fact: " + punto + ", Tipo Doc: " + tipoD
                    + ", Tipo Emi: " + tipoE + ", Documento: " + doc + ", Motivo: " + motivo);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Asks the service to email the keyed document to the given address and records the reply in a
     * key-named report.
     */
    private void envioCorreo(String suc, String punto, String tipoD, String tipoE, String doc, String correo) {

        DatosDocumento datosDocumento = new DatosDocumento();
        ObjectFactory factoryResp = new ObjectFactory();
        final File dirEnvioCorreo = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioEnvioCorreo"));
        String ruta = dirEnvioCorreo + rutaDir + suc + "-" + punto + "-" + tipoD + "-" + tipoE + "-" + doc;

        try {
            // Informacion necesaria para el ENVIO DOCUMENTO (en PDF y XML) POR CORREO
            datosDocumento.setCodigoSucursalEmisor(factoryResp.createDatosDocumentoCodigoSucursalEmisor(suc));
            datosDocumento.setPuntoFacturacionFiscal(factoryResp.createDatosDocumentoPuntoFacturacionFiscal(punto));
            datosDocumento.setTipoDocumento(factoryResp.createDatosDocumentoTipoDocumento(tipoD));
            datosDocumento.setTipoEmision(factoryResp.createDatosDocumentoTipoEmision(tipoE));
            datosDocumento.setNumeroDocumentoFiscal(factoryResp.createDatosDocumentoNumeroDocumentoFiscal(doc));

            // The address string goes to enviarCorreo unchanged; this code does not check its
            // format.
            Respuesta respuesta = conexionWS.enviarCorreo(datosDocumento, correo);

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirEnvioCorreo.exists()) {
                dirEnvioCorreo.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Envio de Correo ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Sucursal: " + suc + ", Punto Fact: " + punto + ", Tipo Doc: " + tipoD
                    + ", Tipo Emi: " + tipoE + ", Documento: " + doc + ", Correo: " + correo);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Looks up the taxpayer data for a RUC and type, and writes the report as
     * "<ruc>-<tipoRuc>.txt".
     */
    private void consultarRuc(String ruc, String tipoRuc) {
        ConsultarRucDVRequest consultarRucDVRequest = new ConsultarRucDVRequest();
        ObjectFactory factoryResp = new ObjectFactory();
        final File dirConsultarRuc = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioConsultarRuc"));
        String ruta = dirConsultarRuc + rutaDir + ruc + "-" + tipoRuc;

        try {

            // Informacion necesaria para obtener los datos asociados a un ruc
            consultarRucDVRequest.setRuc(factoryResp.createConsultarRucDVRequestRuc(ruc));
            consultarRucDVRequest.setTipoRuc(factoryResp.createConsultarRucDVRequestTipoRuc(tipoRuc));
            // Unlike the DatosDocumento commands, this request carries the company token and
            // password from the properties itself.
            consultarRucDVRequest.setTokenEmpresa(factoryResp.createConsultarRucDVRequestTokenEmpresa(tokenEmpresa));
            consultarRucDVRequest.setTokenPassword(factoryResp.createConsultarRucDVRequestTokenPassword(tokenPassword));

            Respuesta respuesta = conexionWS.consultarRuc(consultarRucDVRequest);

            // En caso de Consulta a RUC sin Errores en el Servicio que se puede utilizar
            InfoRuc resp = (InfoRuc) respuesta.getInfoRuc();

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirConsultarRuc.exists()) {
                dirConsultarRuc.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Consulta de Ruc ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Ruc: " + ruc + ", Tipo Ruc: " + tipoRuc);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

            // If the reply carries no InfoRuc, or a field inside it is null, this throws
            // NullPointerException after the header has been printed, so the error lands in the
            // report too.
            System.out.println("Dv: " + resp.getDv().getValue());
            System.out.println("Razon Social: " + resp.getRazonSocial().getValue());
            System.out.println("Afiliado FE: " + resp.getAfiliadoFE().getValue());

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Lists the delivery records of the emails sent for one CUFE; the report is named
     * "<cufe>.txt".
     */
    private void rastreoCorreos(String cufe) {
        final File dirRastreoCorreos = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioRastreoCorreos"));
        String ruta = dirRastreoCorreos + rutaDir + cufe;

        try {

            Respuesta respuesta = conexionWS.rastreoCorreos(cufe);

            // Lista de rastreo de los correos enviados para el CUFE
            ArrayOflistTracking resp = (ArrayOflistTracking) respuesta.getListaRastreo();

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirRastreoCorreos.exists()) {
                dirRastreoCorreos.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Rastreo de Correos ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Cufe: " + cufe);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Respuesta: " + respuesta.getResultado());

            // The tracking list is printed only for the string code "200"; with any other code
            // only the header lines appear.
            if (respuesta.getCodigo().equals("200")) {
                // Entries are numbered from 0 in the output, so the first email shows as "### 0".
                for (int i = 0; i < resp.getListTracking().size(); i++) {
                    System.out.println("### " + i + " - Correo: " + resp.getListTracking().get(i).getCorreo().getValue());
                    System.out.println("###   - Creado en: " + resp.getListTracking().get(i).getCreadoEn().getValue());
                    System.out.println("###   - Estado: " + resp.getListTracking().get(i).getEstado().getValue());
                    System.out.println("###   - Id: " + resp.getListTracking().get(i).getMessageId().getValue());
                }
            }

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Sends every .txt file in the origin directory, moves the accepted ones to the destination
     * directory, and writes one summary report per run.
     */
    private void procesarTxt() {

        int nProc = 0;
        int proc = 0;
        int tProc = 0;

        Date fecha = new Date();
        // The report name uses the start time to the second, for example "Rs-" followed by the
        // pattern yyyyMMdd-HHmmss; two runs in the same second write to the same report.
        String fechaProc = new SimpleDateFormat("yyyyMMdd-HHmmss").format(fecha);

        final File dirOrigen = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigen"));
        final File dirDestino = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioDestino"));
        final File dirOrigenResult = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioResultados"));

        if (!dirDestino.exists()) {
            dirDestino.mkdirs();
        }

        if (!dirOrigenResult.exists()) {
            dirOrigenResult.mkdirs();
        }

        // mkdir creates only the last directory level; if the origin was just created the listing
        // below is empty, and the report shows 0 files processed.
        if (!dirOrigen.exists()) {
            dirOrigen.mkdir();
        }

        // Results go to "Rs-<timestamp>.txt" in the results directory, separate from the origin
        // directory, so the report is never picked up as an input.
        String ruta = dirOrigenResult + rutaDir + "Rs-" + fechaProc;

        try {
            // The match ignores case, so "A.TXT" is accepted; the listing is not recursive and its
            // order is whatever the file system returns.
            File[] fList = dirOrigen.listFiles(new FilenameFilter() {
                public boolean accept(File dirOrigen, String name) {
                    return name.toLowerCase().endsWith(".txt");
                }
            });

            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de envio archivos TXT por Directorio ======");
            System.out.println("Fecha de Proceso: " + fechaF);

            // If listFiles returned null because the origin could not be listed, fList.length
            // throws here and the outer catch prints the error without a summary.
            for (int i = 0; i < fList.length; i++) {
                // The per-file try keeps one failing file from stopping the batch: its error is
                // printed and counted, and the loop moves on.
                try {

                    System.out.println("Procesando: " + fList[i].getName());

                    Respuesta respuesta = conexionWS.enviarFacturaTXT(fList[i].getAbsoluteFile());

                    // The code is compared as a string, so only the exact text "200" counts as
                    // accepted.
                    if (respuesta.getCodigo().equals("200")) {
                        System.out.println("Archivo: " + fList[i].getName() + " se proceso sin errores");
                        System.out.println("Respuesta: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                        System.out.println("Cufe: " + respuesta.getCufe());
                        System.out.println("Qr: " + respuesta.getQr());
                        System.out.println("NroProtAutorizacion: " + respuesta.getNroProtAutorizacion());
                        // Counters change after the move, so a file whose move throws is counted
                        // with errors by the catch and stays in origin. Only accepted files leave
                        // origin; rejected ones remain for the next run. REPLACE_EXISTING
                        // overwrites a file of the same name already in the destination.
                        //Mueve el documento procesado OK
                        Files.move(Paths.get(fList[i].getAbsolutePath()), Paths.get(dirDestino + rutaDir + fList[i].getName()), StandardCopyOption.REPLACE_EXISTING);
                        proc++;
                        tProc++;
                    } else {
                        // A rejected file is not moved, so the next batch run sends it again.
                        System.out.println("Archivo: " + fList[i].getName() + " se proceso con errores");
                        System.out.println("ERROR: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                        nProc++;
                        tProc++;
                    }

                } catch (Exception e) {
                    System.out.println("Error: " + e.toString());
                    nProc++;
                    tProc++;
                }
            }

            System.out.println(System.getProperty("line.separator"));
            // tProc always equals proc + nProc, since every file path increments tProc together
            // with exactly one of the other two.
            System.out.println("====== Se procesaron " + tProc + " archivos TXT, " + proc + " sin errores y " + nProc + " con errores ======");
            System.out.println(System.getProperty("line.separator"));

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
    }

    /**
     * Sends one named file, origin/<nomArchivo>.txt, so the name is given without its extension;
     * the report is "Rs-<nomArchivo>.txt" and is overwritten on each run for the same name.
     */
    private void procesarTxt(String nomArchivo) {

        int nProc = 0;
        int proc = 0;
        int tProc = 0;

        Date fecha = new Date();

        final File dirOrigen = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigen"));
        final File dirDestino = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioDestino"));
        final File dirOrigenResult = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioResultados"));

        if (!dirDestino.exists()) {
            dirDestino.mkdirs();
        }

        if (!dirOrigenResult.exists()) {
            dirOrigenResult.mkdirs();
        }

        if (!dirOrigen.exists()) {
            dirOrigen.mkdir();
        }

        String ruta = dirOrigenResult + rutaDir + "Rs-" + nomArchivo;
        File archivo = new File(dirOrigen + rutaDir + nomArchivo + ".txt");

        try {
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de envio archivos TXT Individual ======");
            System.out.println("Fecha de Proceso: " + fechaF);

            System.out.println("Procesando: " + archivo.getName());

            // A missing file prints an error and leaves every counter at 0, so the summary reads 0
            // processed.
            if (archivo.getAbsoluteFile().exists()) {

                Respuesta respuesta = conexionWS.enviarFacturaTXT(archivo.getAbsoluteFile());

                if (respuesta.getCodigo().equals("200")) {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso sin errores");
                    System.out.println("Respuesta: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    System.out.println("Cufe: " + respuesta.getCufe());
                    System.out.println("Qr: " + respuesta.getQr());
                    System.out.println("NroProtAutorizacion: " + respuesta.getNroProtAutorizacion());
                    // Here the counters change before the move; if the move throws, the outer
                    // catch prints the error and the summary line is skipped entirely.
                    proc++;
                    tProc++;
                    //Mueve el documento procesado OK
                    Files.move(Paths.get(archivo.getAbsolutePath()), Paths.get(dirDestino + rutaDir + archivo.getName()), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso con errores");
                    System.out.println("ERROR: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    nProc++;
                    tProc++;
                }
            } else {
                System.out.println("ERROR: El Nombre del archivo a procesar no Existe");
            }

            System.out.println(System.getProperty("line.separator"));
            System.out.println("====== Se procesaron " + tProc + " archivos TXT, " + proc + " sin errores y " + nProc + " con errores ======");
            System.out.println(System.getProperty("line.separator"));

        } catch (Exception e) {
            // A failure is written to the report.
            System.out.println("Error: " + e.toString());
        }

    }

    /**
     * Same single-file flow as ProcesarTxtInd, but it uses the offline send and writes a copy of
     * the input with the returned CUFE before moving it.
     */
    private void procesarTxtOffLine(String nomArchivo) {

        int nProc = 0;
        int proc = 0;
        int tProc = 0;

        Date fecha = new Date();

        final File dirOrigen = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigen"));
        final File dirDestino = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioDestino"));
        final File dirOrigenResult = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioResultados"));

        if (!dirDestino.exists()) {
            dirDestino.mkdirs();
        }

        if (!dirOrigenResult.exists()) {
            dirOrigenResult.mkdirs();
        }

        if (!dirOrigen.exists()) {
            dirOrigen.mkdir();
        }

        String ruta = dirOrigenResult + rutaDir + "Rs-" + nomArchivo;
        File archivo = new File(dirOrigen + rutaDir + nomArchivo + ".txt");

        try {
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de envio OffLine ======");
            System.out.println("Fecha de Proceso: " + fechaF);

            System.out.println("Procesando: " + archivo.getName());

            if (archivo.getAbsoluteFile().exists()) {

                // Only the offline send differs from the individual path; reply handling and the
                // "200" test are the same.
                Respuesta respuesta = conexionWS.enviarFacturaOffLine(archivo.getAbsoluteFile());

                if (respuesta.getCodigo().equals("200")) {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso sin errores");
                    System.out.println("Respuesta: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    System.out.println("Cufe: " + respuesta.getCufe());
                    System.out.println("Qr: " + respuesta.getQr());
                    // The -OL copy must be written before the move, because insertarCufe reads the
                    // file at its origin path; since the copy lands in the origin directory with a
                    // .txt ending, a later ProcesarTxt batch run would also send it.
                    proc++;
                    tProc++;
                    // Genera una copia "-OL" del documento con el CUFE recibido
                    insertarCufe(archivo.getAbsoluteFile(), nomArchivo, respuesta.getCufe());
                    //Mueve el documento procesado OK
                    Files.move(Paths.get(archivo.getAbsolutePath()), Paths.get(dirDestino + rutaDir + archivo.getName()), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso con errores");
                    System.out.println("ERROR: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    nProc++;
                    tProc++;
                }
            } else {
                System.out.println("ERROR: El Nombre del archivo a procesar no Existe");
            }

            System.out.println(System.getProperty("line.separator"));
            System.out.println("====== Se procesaron " + tProc + " archivos TXT, " + proc + " sin errores y " + nProc + " con errores ======");
            System.out.println(System.getProperty("line.separator"));

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }

    }

    /**
     * Offline send of one file which, on success, also renames xmlEnc.json in the offline-upload
     * origin directory to <nomArchivo>.json, the name SubirJsonOffLineGen looks for.
     */
    private void procesarTxtOffLineGen(String nomArchivo) {

        int nProc = 0;
        int proc = 0;
        int tProc = 0;

        Date fecha = new Date();

        final File dirOrigen = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigen"));
        final File dirDestino = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioDestino"));
        final File dirOrigenResult = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioResultados"));
        final File dirOrigenSubirOffLine = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigenSubirOffLine"));
        // A fixed name, so each successful run consumes the one xmlEnc.json found in that
        // directory at that moment.
        File archivoXML = new File(dirOrigenSubirOffLine + rutaDir + "xmlEnc.json");
        File archivoJson = new File(dirOrigenSubirOffLine + rutaDir + nomArchivo + ".json");

        if (!dirDestino.exists()) {
            dirDestino.mkdirs();
        }

        if (!dirOrigenResult.exists()) {
            dirOrigenResult.mkdirs();
        }

        if (!dirOrigen.exists()) {
            dirOrigen.mkdir();
        }

        // Only the last level is created; if its parent is missing, mkdir fails and a later move
        // into the directory throws.
        if (!dirOrigenSubirOffLine.exists()) {
            dirOrigenSubirOffLine.mkdir();
        }

        String ruta = dirOrigenResult + rutaDir + "Rs-" + nomArchivo;
        File archivo = new File(dirOrigen + rutaDir + nomArchivo + ".txt");

        try {
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de envio OffLine ======");
            System.out.println("Fecha de Proceso: " + fechaF);

            System.out.println("Procesando: " + archivo.getName());

            if (archivo.getAbsoluteFile().exists()) {

                Respuesta respuesta = conexionWS.enviarFacturaOffLine(archivo.getAbsoluteFile());

                if (respuesta.getCodigo().equals("200")) {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso sin errores");
                    System.out.println("Respuesta: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    System.out.println("Cufe: " + respuesta.getCufe());
                    System.out.println("Qr: " + respuesta.getQr());
                    proc++;
                    tProc++;
                    //Mueve el documento procesado OK
                    Files.move(Paths.get(archivo.getAbsolutePath()), Paths.get(dirDestino + rutaDir + archivo.getName()), StandardCopyOption.REPLACE_EXISTING);
                    // Runs after the TXT has already been moved; if xmlEnc.json is absent, this
                    // move throws NoSuchFileException, the catch prints it, and the summary is
                    // skipped even though the TXT has already left origin.
                    Files.move(Paths.get(archivoXML.getAbsolutePath()), Paths.get(archivoJson.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);

                } else {
                    System.out.println("Archivo: " + archivo.getName() + " se proceso con errores");
                    System.out.println("ERROR: " + respuesta.getCodigo() + "  " + respuesta.getMensaje());
                    nProc++;
                    tProc++;
                }
            } else {
                System.out.println("ERROR: El Nombre del archivo a procesar no Existe");
            }

            System.out.println(System.getProperty("line.separator"));
            System.out.println("====== Se procesaron " + tProc + " archivos TXT, " + proc + " sin errores y " + nProc + " con errores ======");
            System.out.println(System.getProperty("line.separator"));

        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }

    }

    /**
     * Reads <nomArchivo>.json from the offline-upload origin directory, decrypts its first line,
     * posts the JSON with a fresh token, and moves the file to the offline destination when the
     * reply code starts with "0260".
     */
    private void subirJsonOffLineGen(String nomArchivo) {

        int nProc = 0;
        int proc = 0;
        int tProc = 0;

        Date fecha = new Date();

        final File dirOrigenOffLine = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigenSubirOffLine"));
        final File dirDestinoOffLine = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioDestinoSubirOffLine"));
        final File dirResultadosOffLine = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioResultadosSubirOffLine"));
        File archivoJson = new File(dirOrigenOffLine + rutaDir + nomArchivo + ".json");
        File archivoJsonProc = new File(dirDestinoOffLine + rutaDir + nomArchivo + ".json");

        // These three use mkdir, so a configured path whose parents are missing is not created.
        if (!dirOrigenOffLine.exists()) {
            dirOrigenOffLine.mkdir();
        }

        if (!dirDestinoOffLine.exists()) {
            dirDestinoOffLine.mkdir();
        }

        if (!dirResultadosOffLine.exists()) {
            dirResultadosOffLine.mkdir();
        }

        String ruta = dirResultadosOffLine + rutaDir + "Rs-" + nomArchivo;

        try {
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Subir Json generado OffLine  ======");
            System.out.println("Fecha de Proceso: " + fechaF);

            System.out.println("Procesando: " + archivoJson.getName());

            // The upload goes ahead even when the token is empty; enviarJson then sends "Bearer "
            // with nothing after it.
            String respToken = obtenerToken(tokenEmpresa, tokenPassword);
            if (!"".equals(respToken)) {
                System.out.println("Response Token recibido");
            } else {
                System.out.println("Response Token Fallo");
            }

            if (archivoJson.getAbsoluteFile().exists()) {
                // Only the first line is read, so the encrypted content must be on a single line;
                // the reader is closed before the decryption.
                BufferedReader documentoJson = new BufferedReader(new FileReader(archivoJson));
                Encrypt encryptAES = new Encrypt();

                String linea = documentoJson.readLine();
                documentoJson.close();
                // String.valueOf turns a null line, from an empty file, into the text "null",
                // which is then handed to getAESDecrypt.
                String jsonStringDec = encryptAES.getAESDecrypt(String.valueOf(linea));

                JSONParser parser = new JSONParser();
                // The decrypted text must be a JSON object; a JSON array would throw
                // ClassCastException, which the catch below does not cover.
                JSONObject jsonS = (JSONObject) parser.parse(jsonStringDec);

                // enviarJson also sets statusEnv, msgEnv and dProtAut, which the branches below
                // read, so this call must come before them.
                String respEnvio = enviarJson(jsonS, respToken);

                // A transport failure before any response code leaves statusEnv at 0 and ends in
                // the else branch, which prints "0" with an empty message.
                if (statusEnv == HttpURLConnection.HTTP_OK) {

                    // enviarJson returns an empty string when the reply fails to parse or has
                    // no gResProc entries; a reply shorter than four characters is kept whole and
                    // ends in the error branch below.
                    String codigoRespEnvio = respEnvio.length() < 4 ? respEnvio : respEnvio.substring(0, 4);

                    // The code comes from the last gResProc entry, because enviarJson keeps only
                    // that one at the head of its result.
                    if (codigoRespEnvio.equals("0260")) {
                        System.out.println("Archivo: " + archivoJson.getName() + " Response recibido " + statusEnv + " " + msgEnv);
                        System.out.println("Respuesta: " + respEnvio);
                        System.out.println("NroProtAutorizacion: " + dProtAut);
                        proc++;
                        tProc++;
                        // Only an accepted upload leaves the origin directory, so a rejected JSON
                        // stays there for another attempt.
                        Files.move(Paths.get(archivoJson.getAbsolutePath()), Paths.get(dirDestinoOffLine + rutaDir + archivoJson.getName()), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        System.out.println("Archivo: " + archivoJson.getName() + " se proceso con errores");
                        System.out.println("Respuesta: " + respEnvio);
                        nProc++;
                        tProc++;
                    }
                } else {
                    System.out.println("Archivo: " + archivoJson.getName() + " se proceso con errores");
                    System.out.println("ERROR: " + statusEnv + "  " + msgEnv);
                    nProc++;
                    tProc++;
                }
            } else {
                System.out.println("ERROR: El Nombre del archivo a procesar no Existe");
            }

            System.out.println(System.getProperty("line.separator"));
            System.out.println("====== Se procesaron " + tProc + " archivos Json, " + proc + " sin errores y " + nProc + " con errores ======");
            System.out.println(System.getProperty("line.separator"));

        } catch (IOException | ParseException e) {
            System.out.println("Error: " + e.toString());
        }

    }

    /**
     * Posts TokenEmpresa and TokenPassword as JSON to felTrans.apiAutenticacion and returns the
     * "token" field of the reply. It returns "" when the call or the parsing fails.
     */
    private String obtenerToken(String tokenEmpresa, String tokenPassword) {

        String token = "";

        try {
            JSONObject credenciales = new JSONObject();
            credenciales.put("TokenEmpresa", tokenEmpresa);
            credenciales.put("TokenPassword", tokenPassword);

            URL url = new URL(apiAutenticacion);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // The body is UTF-8 JSON, and the same charset is used for the bytes written below.
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);
            // try-with-resources closes the request stream before the response is read, which
            // completes the body.
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = credenciales.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Asking for the response code sends the request; a 4xx or 5xx status makes
            // getInputStream below throw IOException, so the method returns "".
            int code = con.getResponseCode();
            String msg = con.getResponseMessage();

            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {

                StringBuilder response = new StringBuilder();
                String responseLine = null;

                while ((responseLine = br.readLine()) != null) {
                    // Each line is trimmed and joined without separators, which keeps the JSON
                    // valid as long as no string value spans lines.
                    response.append(responseLine.trim());
                }

                JSONParser parser = new JSONParser();
                JSONObject json = (JSONObject) parser.parse(response.toString());
                // The reply must carry a "token" key. Without it get returns null and toString
                // throws NullPointerException, which the catch turns into the empty token.
                token = json.get("token").toString();

            }
        } catch (Exception e) {
            e.toString();
        }
        return token;

    }

    /**
     * Posts jsonS with a Bearer token to felTrans.apiSubirJson and returns "<dCodRes>
     * <dMsgRes>\n<gResProc array>". As side effects it sets statusEnv, msgEnv and dProtAut. It
     * returns "" when the call or the parsing of the reply fails.
     */
    private String enviarJson(JSONObject jsonS, String respToken) {

        String respuestaApi = "";

        // With an empty token this becomes "Bearer " followed by nothing, and the server decides
        // how to treat it.
        String bearerToken = "Bearer " + respToken;

        try {
            URL url = new URL(apiSubirJson);

            byte[] postDataBytes = jsonS.toJSONString().getBytes("UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", bearerToken);

            // A chunk length of 0 selects the default chunk size, so the body is sent chunked
            // without a Content-Length header.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Accept", "*/*");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();

            out.write(postDataBytes);

            out.close();
            // Status and message are stored before the body is read, so a non-2xx reply still
            // reaches the caller after getInputStream throws.
            statusEnv = conn.getResponseCode();
            msgEnv = conn.getResponseMessage();

            Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();

            // Reads one char at a time until read returns -1 at end of stream.
            for (int c; (c = in.read()) >= 0;) {
                sb.append((char) c);
            }
            in.close();
            String response = sb.toString();

            JSONParser parser = new JSONParser();
            JSONObject jsonResult = (JSONObject) parser.parse(response);
            // Re-parsing the toString result works whether gInfProt arrives as a nested object or
            // as a string holding JSON.
            String gInfProt = jsonResult.get("gInfProt").toString();
            JSONObject jsonGInfProt = (JSONObject) parser.parse(gInfProt);
            // Set before the gResProc loop, so dProtAut keeps its value even if a later step
            // throws.
            dProtAut = (String) jsonGInfProt.get("dProtAut");

            JSONArray array = (JSONArray) jsonGInfProt.get("gResProc");
            // Each iteration overwrites respuestaApi, so only the last entry's dCodRes and dMsgRes
            // head the result, followed by the full array; an empty array leaves "".
            for (int i = 0; i < array.size(); i++) {
                JSONObject gResProc = (JSONObject) array.get(i);
                String dCodRes = (String) gResProc.get("dCodRes");
                String dMsgRes = (String) gResProc.get("dMsgRes");

                respuestaApi = dCodRes + " " + dMsgRes + "\n" + array;
            }

        } catch (Exception e) {
            e.toString();
        }

        return respuestaApi;
    }

    public String getVersionApp() {
        return versionApp;
    }

    /**
     * Copies documentoTXT line by line to origin/<nomArchivo>-OL.txt, changing only the lines that
     * start with "L01"; the -OL file is overwritten if it exists.
     */
    private void insertarCufe(File documentoTXT, String nomArchivo, String cufe) throws Exception {

        final File dirOrigenOL = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigen"));
        File archivoOL = new File(dirOrigenOL + rutaDir + nomArchivo + "-OL.txt");

        BufferedReader documentoTxtOL = new BufferedReader(new FileReader(documentoTXT));

        FileWriter escribirOL = new FileWriter(archivoOL);

        String[] campos = null;
        String linea = null;
        String saltoLinea = System.getProperty("line.separator");

        // Lines are written back with the platform line separator, whatever the input used.
        // FileReader and FileWriter use the default charset.
        while ((linea = documentoTxtOL.readLine()) != null) {

            // En la linea L01 se inserta el CUFE antes del ultimo separador
            if (linea.startsWith("L01")) {
                // The last character is dropped and replaced by the CUFE plus "|", so "L01|x||"
                // becomes "L01|x|" + cufe + "|"; every line starting with "L01" is changed, and
                // such a line always has at least three characters, so substring never fails.
                escribirOL.write(linea.substring(0, linea.length() - 1) + cufe + "|" + saltoLinea);

            } else {

                escribirOL.write(linea + saltoLinea);
            }

        }
        escribirOL.close();
        documentoTxtOL.close();
    }

    /**
     * Requests the keyed document as PDF, writes a key-named report, and saves the decoded file
     * beside it with a .pdf extension.
     */
    private void descargarPDF(String suc, String punto, String tipoD, String tipoE, String doc) {

        DatosDocumento datosDocumento = new DatosDocumento();
        ObjectFactory factoryResp = new ObjectFactory();

        final File dirPDF = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioPDF"));
        String ruta = dirPDF + rutaDir + suc + "-" + punto + "-" + tipoD + "-" + tipoE + "-" + doc;

        try {
            // Informacion necesaria para solicitar
            // la descargar del documento en PDF por medio de consecutivo
            datosDocumento.setCodigoSucursalEmisor(factoryResp.createDatosDocumentoCodigoSucursalEmisor(suc));
            datosDocumento.setPuntoFacturacionFiscal(factoryResp.createDatosDocumentoPuntoFacturacionFiscal(punto));
            datosDocumento.setTipoDocumento(factoryResp.createDatosDocumentoTipoDocumento(tipoD));
            datosDocumento.setTipoEmision(factoryResp.createDatosDocumentoTipoEmision(tipoE));
            datosDocumento.setNumeroDocumentoFiscal(factoryResp.createDatosDocumentoNumeroDocumentoFiscal(doc));

            // The call comes before the redirect, so a failing download prints its error only to
            // the console.
            Respuesta respuesta = conexionWS.descargarFacturaPDF(datosDocumento);

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirPDF.exists()) {
                dirPDF.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Descarga de PDF ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Sucursal: " + suc + ", Punto Fact: " + punto + ", Tipo Doc: " + tipoD
                    + ", Tipo Emi: " + tipoE + ", Documento: " + doc);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Resultado: " + respuesta.getResultado());

            // A null document means the service found nothing for the key; the report then says so
            // and no PDF is written.
            if (respuesta.getDocumento() != null) {
                String resp = respuesta.getDocumento();
                // The document arrives as Base64 text; decoding it gives the raw PDF bytes written
                // below unchanged.
                byte[] bytesDocumento = DatatypeConverter.parseBase64Binary(resp);

                File guarda = new File(ruta);
                // Shares the base path with the report, so "0001-01-01-01-123.txt" and
                // "0001-01-01-01-123.pdf" sit side by side and are overwritten on a repeat
                // download.
                FileOutputStream stream = new FileOutputStream(guarda + ".pdf");
                stream.write(bytesDocumento);
                stream.close();

                System.out.println("Guardado en: " + ruta + ".pdf");

            } else {
                System.out.println("No Existe Documento con los parametros indicados");
            }

        } catch (IOException e) {
            // Both catches print the same message, so a file error and any other failure look
            // alike in the output.
            System.out.println("Error: " + e.toString());
        } catch (Exception ex) {
            System.out.println("Error: " + ex.toString());
        }

    }

    /**
     * Same flow as descargarPDF, but the decoded bytes are treated as UTF-8 text and saved with a
     * .xml extension.
     */
    private void descargarXML(String suc, String punto, String tipoD, String tipoE, String doc) {

        DatosDocumento datosDocumento = new DatosDocumento();
        ObjectFactory factoryResp = new ObjectFactory();

        final File dirXML = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioXML"));
        String ruta = dirXML + rutaDir + suc + "-" + punto + "-" + tipoD + "-" + tipoE + "-" + doc;

        try {

            // Informacion necesaria para solicitar
            // la descargar del documento en XML por medio de consecutivo
            datosDocumento.setCodigoSucursalEmisor(factoryResp.createDatosDocumentoCodigoSucursalEmisor(suc));
            datosDocumento.setPuntoFacturacionFiscal(factoryResp.createDatosDocumentoPuntoFacturacionFiscal(punto));
            datosDocumento.setTipoDocumento(factoryResp.createDatosDocumentoTipoDocumento(tipoD));
            datosDocumento.setTipoEmision(factoryResp.createDatosDocumentoTipoEmision(tipoE));
            datosDocumento.setNumeroDocumentoFiscal(factoryResp.createDatosDocumentoNumeroDocumentoFiscal(doc));

            Respuesta respuesta = conexionWS.descargarFacturaXML(datosDocumento);

            Date fecha = new Date();
            String fechaF = new SimpleDateFormat("EEEE d MMMM  HH:mm:ss  yyyy").format(fecha);

            if (!dirXML.exists()) {
                dirXML.mkdirs();
            }
            FileOutputStream file = new FileOutputStream(ruta + ".txt");
            TeePrintStream respConsola = new TeePrintStream(file, System.out);
            System.setOut(respConsola);

            System.out.println(System.getProperty("line.separator"));

            System.out.println("====== Resultado de Descarga de XML ======");
            System.out.println("Fecha de Proceso: " + fechaF);
            System.out.println("Procesando: Sucursal: " + suc + ", Punto Fact: " + punto + ", Tipo Doc: " + tipoD
                    + ", Tipo Emi: " + tipoE + ", Documento: " + doc);
            System.out.println("Codigo: " + respuesta.getCodigo());
            System.out.println("Mensaje: " + respuesta.getMensaje());
            System.out.println("Resultado: " + respuesta.getResultado());

            if (respuesta.getDocumento() != null) {
                String resp = respuesta.getDocumento();
                byte[] bytesDocumento = DatatypeConverter.parseBase64Binary(resp);

                // Turns the decoded bytes into text as UTF-8; bytes in another encoding would be
                // altered by this step.
                String documentoXml = new String(bytesDocumento, StandardCharsets.UTF_8);

                File guarda = new File(ruta);
                // Written back as UTF-8, the charset the bytes were decoded with, whatever the
                // platform default.
                FileWriter save = new FileWriter(guarda + ".xml", StandardCharsets.UTF_8);

                save.write(documentoXml);
                save.close();

                // The saved path shown is the report path with ".xml" in place of ".txt".
                System.out.println("Guardado en: " + ruta + ".xml");

            } else {
                System.out.println("No Existe Documento con los parametros indicados");
            }

        } catch (IOException e) {
            System.out.println("Error: " + e.toString());
        } catch (Exception ex) {
            System.out.println("Error: " + ex.toString());
        }

    }
}
