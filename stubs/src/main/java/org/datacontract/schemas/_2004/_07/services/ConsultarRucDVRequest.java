/*
 * Sustituto (stand-in) de la clase de datos ConsultarRucDVRequest del servicio web de facturacion
 * electronica: la consulta de un RUC.
 */
package org.datacontract.schemas._2004._07.services;

import javax.xml.bind.JAXBElement;

public class ConsultarRucDVRequest {

    protected JAXBElement<String> ruc;
    protected JAXBElement<String> tipoRuc;
    protected JAXBElement<String> tokenEmpresa;
    protected JAXBElement<String> tokenPassword;

    public JAXBElement<String> getRuc() {
        return ruc;
    }

    public void setRuc(JAXBElement<String> value) {
        this.ruc = value;
    }

    public JAXBElement<String> getTipoRuc() {
        return tipoRuc;
    }

    public void setTipoRuc(JAXBElement<String> value) {
        this.tipoRuc = value;
    }

    public void setTokenEmpresa(JAXBElement<String> value) {
        this.tokenEmpresa = value;
    }

    public void setTokenPassword(JAXBElement<String> value) {
        this.tokenPassword = value;
    }
}
