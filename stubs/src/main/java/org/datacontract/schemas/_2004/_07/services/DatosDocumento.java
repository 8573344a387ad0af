/*
 * Sustituto (stand-in) de la clase de datos DatosDocumento del servicio web de facturacion
 * electronica: los cinco campos que nombran un documento.
 */
package org.datacontract.schemas._2004._07.services;

import javax.xml.bind.JAXBElement;

/**
 * Unlike a class generated by JAXB's xjc, this stub has no JAXB annotations on the class or on its
 * fields.
 */
public class DatosDocumento {

    protected JAXBElement<String> codigoSucursalEmisor;
    protected JAXBElement<String> puntoFacturacionFiscal;
    protected JAXBElement<String> tipoDocumento;
    protected JAXBElement<String> tipoEmision;
    protected JAXBElement<String> numeroDocumentoFiscal;

    public JAXBElement<String> getCodigoSucursalEmisor() {
        return codigoSucursalEmisor;
    }

    public void setCodigoSucursalEmisor(JAXBElement<String> value) {
        this.codigoSucursalEmisor = value;
    }

    public JAXBElement<String> getPuntoFacturacionFiscal() {
        return puntoFacturacionFiscal;
    }

    public void setPuntoFacturacionFiscal(JAXBElement<String> value) {
        this.puntoFacturacionFiscal = value;
    }

    public JAXBElement<String> getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(JAXBElement<String> value) {
        this.tipoDocumento = value;
    }

    public JAXBElement<String> getTipoEmision() {
        return tipoEmision;
    }

    public void setTipoEmision(JAXBElement<String> value) {
        this.tipoEmision = value;
    }

    public JAXBElement<String> getNumeroDocumentoFiscal() {
        return numeroDocumentoFiscal;
    }

    public void setNumeroDocumentoFiscal(JAXBElement<String> value) {
        this.numeroDocumentoFiscal = value;
    }
}
