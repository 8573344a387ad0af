/*
 * Sustituto (stand-in) de tf_pa_transmisionFel.ConexionWS, de la libreria externa
 * tf_pa_transmisionFel, y del servicio web de facturacion electronica que hay detras de ella; ni
 * una ni otro se pueden obtener aqui. Guarda cada documento que acepta en la carpeta
 * felTrans.stub.directorioServicio de config.properties, un archivo .properties por documento, para
 * que un comando posterior (otro proceso) lo encuentre.
 *
 * Formato del TXT que lee, propio de este sustituto (campos separados por "|"):
 *   E01|codigoSucursalEmisor|puntoFacturacionFiscal|tipoDocumento|tipoEmision|numeroDocumentoFiscal|fechaEmision|
 *   L01|...|cufe|   el ultimo campo va vacio ("||"), o con el CUFE en una copia -OL
 */
package tf_pa_transmisionFel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import org.datacontract.schemas._2004._07.services.ConsultarRucDVRequest;
import org.datacontract.schemas._2004._07.services.DatosDocumento;
import org.datacontract.schemas._2004._07.services.InfoRuc;
import org.datacontract.schemas._2004._07.services_logic_caching.ArrayOflistTracking;
import org.datacontract.schemas._2004._07.services_logic_caching.ListTracking;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConexionWS {

    // Nombres de los cinco campos que nombran un documento, en el orden de la linea E01
    private static final String[] CAMPOS = {"codigoSucursalEmisor", "puntoFacturacionFiscal", "tipoDocumento",
        "tipoEmision", "numeroDocumentoFiscal"};
    private static final String AUTORIZADO = "Autorizado";
    private static final String ANULADO = "Anulado";
    private static final int LINEAS_PAGINA = 58;
    // Contribuyentes que conoce el sustituto: ruc, tipoRuc, dv, razon social, afiliado FE
    private static final String[][] CONTRIBUYENTES = {
        {"155000001-2-2020", "2", "41", "Comercial Ejemplo, S.A.", "SI"},
        {"8-000-0001", "1", "07", "Juan Ejemplo", "NO"},
        {"155000002-2-2021", "2", "63", "Servicios de Prueba, S.A.", "SI"}};

    private final File dirServicio = new File(PropertyGetter.getInstance().getProperty("felTrans.stub.directorioServicio"));

    public String getVersionLib() {
        return "sustituto (stand-in) de Tf_Pa_TransmisionFel, sin servicio real";
    }

    public Respuesta consultarFolios() {
        int totales = Integer.parseInt(PropertyGetter.getInstance().getProperty("felTrans.stub.foliosTotalesCiclo"));

        Respuesta respuesta = new Respuesta("200", "Consulta de folios realizada");
        respuesta.foliosTotalesCiclo = totales;
        respuesta.foliosDisponibleCiclo = totales - documentos().size();
        respuesta.fechaCiclo = new SimpleDateFormat("yyyy-MM").format(new Date());
        respuesta.licencia = PropertyGetter.getInstance().getProperty("felTrans.stub.licencia");
        return respuesta;
    }

    public Respuesta enviarFacturaTXT(File documentoTXT) throws IOException {
        return recibirDocumento(Files.readAllLines(documentoTXT.toPath(), Charset.defaultCharset()), true);
    }

    /**
     * Revisa el TXT como enviarFacturaTXT, pero no lo guarda: un documento OffLine se acepta cuando se
     * envia despues. Deja en felTrans.directorioOrigenSubirOffLine el archivo xmlEnc.json, una linea
     * con el documento en Json cifrado con AES bajo la clave felTrans.claveAES, en Base64.
     */
    public Respuesta enviarFacturaOffLine(File documentoTXT) throws Exception {
        List<String> lineas = Files.readAllLines(documentoTXT.toPath(), Charset.defaultCharset());
        Respuesta respuesta = recibirDocumento(lineas, false);
        if ("200".equals(respuesta.codigo)) {
            String[] campos = cabecera(lineas);
            JSONObject json = new JSONObject();
            for (int i = 0; i < CAMPOS.length; i++) {
                json.put(CAMPOS[i], campos[i + 1]);
            }
            json.put("cufe", respuesta.cufe);
            JSONArray jsonLineas = new JSONArray();
            jsonLineas.addAll(lineas);
            json.put("lineas", jsonLineas);

            byte[] clave = PropertyGetter.getInstance().getProperty("felTrans.claveAES").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave, "AES"));
            File dirOffLine = new File(PropertyGetter.getInstance().getProperty("felTrans.directorioOrigenSubirOffLine"));
            dirOffLine.mkdirs();
            Files.writeString(new File(dirOffLine, "xmlEnc.json").toPath(),
                    Base64.getEncoder().encodeToString(cipher.doFinal(json.toJSONString().getBytes(StandardCharsets.UTF_8))));
        }
        return respuesta;
    }

    // Campos de la linea E01, o null si falta
    private static String[] cabecera(List<String> lineas) {
        for (String linea : lineas) {
            if (linea.startsWith("E01|") && linea.split("\\|", -1).length >= 8) {
                return linea.split("\\|", -1);
            }
        }
        return null;
    }

    /**
     * Revisa las lineas de un TXT y, si estan bien, responde "200" con su CUFE, su QR y un numero de
     * protocolo. Con guardar, el documento queda aceptado en la carpeta del servicio. Tambien lo usa
     * el sustituto de la API REST para aceptar el Json subido.
     */
    public Respuesta recibirDocumento(List<String> lineas, boolean guardar) throws IOException {
        String[] campos = cabecera(lineas);
        String lineaL01 = null;
        for (String linea : lineas) {
            if (linea.matches("L01\\|.*\\|")) {
                lineaL01 = linea;
            }
        }
        if (campos == null) {
            return new Respuesta("400", "Falta la linea E01 con los campos del documento y su fecha de emision");
        }
        if (lineaL01 == null) {
            return new Respuesta("400", "Falta la linea L01 terminada en |");
        }
        File archivo = archivoDocumento(Arrays.copyOfRange(campos, 1, 6));
        if (archivo.exists()) {
            return new Respuesta("409", "El documento " + archivo.getName().replace(".properties", "") + " ya fue recibido");
        }

        // El CUFE de una copia -OL viene en el ultimo campo de la linea L01; si no, se calcula
        String cufe = lineaL01.substring(lineaL01.lastIndexOf('|', lineaL01.length() - 2) + 1, lineaL01.length() - 1);
        if (cufe.isEmpty()) {
            cufe = "FE" + String.join("", Arrays.copyOfRange(campos, 1, 6)) + huella(String.join("\n", lineas));
        }
        Date ahora = new Date();

        Respuesta respuesta = new Respuesta("200", "Documento autorizado");
        respuesta.cufe = cufe;
        respuesta.nroProtAutorizacion = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(ahora);
        respuesta.qr = "cufe=" + cufe + "&nroProtocolo=" + respuesta.nroProtAutorizacion;

        if (guardar) {
            Properties documento = new Properties();
            for (int i = 0; i < CAMPOS.length; i++) {
                documento.setProperty(CAMPOS[i], campos[i + 1]);
            }
            documento.setProperty("cufe", cufe);
            documento.setProperty("protocolo", respuesta.nroProtAutorizacion);
            documento.setProperty("estado", AUTORIZADO);
            documento.setProperty("fechaEmision", campos[6]);
            documento.setProperty("fechaRecepcion", fecha(ahora));
            documento.setProperty("lineas", String.join("\n", lineas));
            guardar(archivo, documento);
        }
        return respuesta;
    }

    private static String huella(String texto) {
        try {
            byte[] resumen = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(resumen, 0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fecha(Date fecha) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(fecha);
    }

    private File archivoDocumento(String... campos) {
        return new File(dirServicio, String.join("-", campos) + ".properties");
    }

    private List<File> documentos() {
        File[] archivos = dirServicio.listFiles((dir, nombre) -> nombre.endsWith(".properties"));
        return archivos == null ? new ArrayList<>() : Arrays.asList(archivos);
    }

    private Properties leer(File archivo) throws IOException {
        Properties documento = new Properties();
        try (Reader entrada = Files.newBufferedReader(archivo.toPath(), StandardCharsets.UTF_8)) {
            documento.load(entrada);
        }
        return documento;
    }

    private void guardar(File archivo, Properties documento) throws IOException {
        dirServicio.mkdirs();
        try (Writer salida = Files.newBufferedWriter(archivo.toPath(), StandardCharsets.UTF_8)) {
            documento.store(salida, null);
        }
    }

    // Documento guardado con los cinco campos de datosDocumento, o null si no existe
    private Properties documento(DatosDocumento datosDocumento) throws IOException {
        File archivo = archivoDocumento(datosDocumento);
        return archivo.exists() ? leer(archivo) : null;
    }

    private File archivoDocumento(DatosDocumento datos) {
        return archivoDocumento(datos.getCodigoSucursalEmisor().getValue(), datos.getPuntoFacturacionFiscal().getValue(),
                datos.getTipoDocumento().getValue(), datos.getTipoEmision().getValue(), datos.getNumeroDocumentoFiscal().getValue());
    }

    private static Respuesta noExiste() {
        return new Respuesta("404", "No existe el documento con los parametros indicados");
    }

    private static JAXBElement<String> elemento(String nombre, String valor) {
        return new JAXBElement<>(new QName(nombre), String.class, valor);
    }

    public Respuesta consultarEstatusFactura(DatosDocumento datosDocumento) throws IOException {
        Properties documento = documento(datosDocumento);
        if (documento == null) {
            return noExiste();
        }
        Respuesta respuesta = new Respuesta("200", "Consulta de estado realizada");
        respuesta.estatusDocumento = documento.getProperty("estado");
        respuesta.mensajeDocumento = ANULADO.equals(respuesta.estatusDocumento)
                ? "Anulado por: " + documento.getProperty("motivoAnulacion")
                : "Autorizado con el CUFE " + documento.getProperty("cufe");
        respuesta.fechaEmisionDocumento = documento.getProperty("fechaEmision");
        respuesta.fechaRecepcionDocumento = documento.getProperty("fechaRecepcion");
        return respuesta;
    }

    public Respuesta anulacionFactura(DatosDocumento datosDocumento, String motivo) throws IOException {
        Properties documento = documento(datosDocumento);
        if (documento == null) {
            return noExiste();
        }
        if (motivo.isBlank()) {
            return new Respuesta("400", "El motivo de la anulacion es requerido");
        }
        if (ANULADO.equals(documento.getProperty("estado"))) {
            return new Respuesta("409", "El documento ya esta anulado");
        }
        documento.setProperty("estado", ANULADO);
        documento.setProperty("motivoAnulacion", motivo);
        guardar(archivoDocumento(datosDocumento), documento);
        return new Respuesta("200", "Documento anulado");
    }

    /**
     * Registra el envio del documento a correo bajo su CUFE: direccion, hora, estado e id.
     */
    public Respuesta enviarCorreo(DatosDocumento datosDocumento, String correo) throws IOException {
        Properties documento = documento(datosDocumento);
        if (documento == null) {
            return noExiste();
        }
        if (!correo.contains("@")) {
            return new Respuesta("400", "La direccion de correo " + correo + " no es valida");
        }
        int envios = Integer.parseInt(documento.getProperty("correos", "0")) + 1;
        String envio = "correo." + envios + ".";
        documento.setProperty(envio + "direccion", correo);
        documento.setProperty(envio + "creadoEn", fecha(new Date()));
        documento.setProperty(envio + "estado", "Enviado");
        documento.setProperty(envio + "messageId", UUID.randomUUID().toString());
        documento.setProperty("correos", String.valueOf(envios));
        guardar(archivoDocumento(datosDocumento), documento);
        return new Respuesta("200", "Correo enviado a " + correo);
    }

    public Respuesta rastreoCorreos(String cufe) throws IOException {
        ArrayOflistTracking lista = new ArrayOflistTracking();
        for (File archivo : documentos()) {
            Properties documento = leer(archivo);
            if (cufe.equals(documento.getProperty("cufe"))) {
                for (int i = 1; i <= Integer.parseInt(documento.getProperty("correos", "0")); i++) {
                    String envio = "correo." + i + ".";
                    ListTracking tracking = new ListTracking();
                    tracking.setCorreo(elemento("Correo", documento.getProperty(envio + "direccion")));
                    tracking.setCreadoEn(elemento("CreadoEn", documento.getProperty(envio + "creadoEn")));
                    tracking.setEstado(elemento("Estado", documento.getProperty(envio + "estado")));
                    tracking.setMessageId(elemento("MessageId", documento.getProperty(envio + "messageId")));
                    lista.getListTracking().add(tracking);
                }
            }
        }
        if (lista.getListTracking().isEmpty()) {
            return new Respuesta("404", "No hay correos enviados del CUFE " + cufe);
        }
        Respuesta respuesta = new Respuesta("200", "Rastreo de correos realizado");
        respuesta.listaRastreo = lista;
        return respuesta;
    }

    public Respuesta consultarRuc(ConsultarRucDVRequest consulta) {
        for (String[] contribuyente : CONTRIBUYENTES) {
            if (contribuyente[0].equals(consulta.getRuc().getValue()) && contribuyente[1].equals(consulta.getTipoRuc().getValue())) {
                InfoRuc infoRuc = new InfoRuc();
                infoRuc.setDv(elemento("Dv", contribuyente[2]));
                infoRuc.setRazonSocial(elemento("RazonSocial", contribuyente[3]));
                infoRuc.setAfiliadoFE(elemento("AfiliadoFE", contribuyente[4]));
                Respuesta respuesta = new Respuesta("200", "RUC encontrado");
                respuesta.infoRuc = infoRuc;
                return respuesta;
            }
        }
        return new Respuesta("404", "El RUC " + consulta.getRuc().getValue() + " de tipo " + consulta.getTipoRuc().getValue()
                + " no esta registrado");
    }

    // Lineas de la descarga: CUFE, estado y las lineas del TXT
    private static List<String> lineasDescarga(Properties documento) {
        List<String> lineas = new ArrayList<>(List.of("CUFE: " + documento.getProperty("cufe"),
                "Estado: " + documento.getProperty("estado"), ""));
        lineas.addAll(Arrays.asList(documento.getProperty("lineas").split("\n")));
        return lineas;
    }

    private static Respuesta descarga(byte[] contenido) {
        Respuesta respuesta = new Respuesta("200", "Documento descargado");
        respuesta.documento = Base64.getEncoder().encodeToString(contenido);
        return respuesta;
    }

    public Respuesta descargarFacturaPDF(DatosDocumento datosDocumento) throws IOException {
        Properties documento = documento(datosDocumento);
        if (documento == null) {
            return noExiste();
        }
        List<String> lineas = lineasDescarga(documento);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument documentoPDF = new PDDocument()) {
            PDType1Font fuente = new PDType1Font(Standard14Fonts.FontName.COURIER);
            for (int i = 0; i < lineas.size(); i += LINEAS_PAGINA) {
                PDPage pagina = new PDPage(PDRectangle.LETTER);
                documentoPDF.addPage(pagina);
                try (PDPageContentStream contenido = new PDPageContentStream(documentoPDF, pagina)) {
                    contenido.beginText();
                    contenido.setFont(fuente, 9);
                    contenido.setLeading(12);
                    contenido.newLineAtOffset(40, 750);
                    for (String linea : lineas.subList(i, Math.min(i + LINEAS_PAGINA, lineas.size()))) {
                        contenido.showText(linea);
                        contenido.newLine();
                    }
                    contenido.endText();
                }
            }
            documentoPDF.save(pdf);
        }
        return descarga(pdf.toByteArray());
    }

    public Respuesta descargarFacturaXML(DatosDocumento datosDocumento) throws Exception {
        Properties documento = documento(datosDocumento);
        if (documento == null) {
            return noExiste();
        }
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element raiz = xml.createElement("documento");
        xml.appendChild(raiz);
        List<String> claves = new ArrayList<>(Arrays.asList(CAMPOS));
        claves.addAll(List.of("cufe", "estado"));
        for (String clave : claves) {
            raiz.appendChild(xml.createElement(clave)).setTextContent(documento.getProperty(clave));
        }
        Element lineas = xml.createElement("lineas");
        raiz.appendChild(lineas);
        for (String linea : documento.getProperty("lineas").split("\n")) {
            lineas.appendChild(xml.createElement("linea")).setTextContent(linea);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter texto = new StringWriter();
        transformer.transform(new DOMSource(xml), new StreamResult(texto));
        return descarga(texto.toString().getBytes(StandardCharsets.UTF_8));
    }
}
