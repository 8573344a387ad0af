/*
 * Sustituto (stand-in) de tf_pa_transmisionFel.Respuesta, de la libreria externa
 * tf_pa_transmisionFel: la respuesta del servicio web, que llena el sustituto ConexionWS.
 */
package tf_pa_transmisionFel;

public class Respuesta {

    String codigo;
    String mensaje;
    String resultado;
    int foliosTotalesCiclo;
    int foliosDisponibleCiclo;
    String fechaCiclo;
    String licencia;
    String cufe;
    String qr;
    String nroProtAutorizacion;
    String estatusDocumento;
    String mensajeDocumento;
    String fechaEmisionDocumento;
    String fechaRecepcionDocumento;
    Object infoRuc;
    Object listaRastreo;
    // Documento PDF o XML en Base64
    String documento;

    Respuesta(String codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;
        this.resultado = "200".equals(codigo) ? "procesado" : "error";
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getResultado() {
        return resultado;
    }

    public int getFoliosTotalesCiclo() {
        return foliosTotalesCiclo;
    }

    public int getFoliosDisponibleCiclo() {
        return foliosDisponibleCiclo;
    }

    public String getFechaCiclo() {
        return fechaCiclo;
    }

    public String getLicencia() {
        return licencia;
    }

    public String getCufe() {
        return cufe;
    }

    public String getQr() {
        return qr;
    }

    public String getNroProtAutorizacion() {
        return nroProtAutorizacion;
    }

    public String getEstatusDocumento() {
        return estatusDocumento;
    }

    public String getMensajeDocumento() {
        return mensajeDocumento;
    }

    public String getFechaEmisionDocumento() {
        return fechaEmisionDocumento;
    }

    public String getFechaRecepcionDocumento() {
        return fechaRecepcionDocumento;
    }

    public Object getInfoRuc() {
        return infoRuc;
    }

    public Object getListaRastreo() {
        return listaRastreo;
    }

    public String getDocumento() {
        return documento;
    }
}
