/*
 * Sustituto (stand-in) de la clase de datos InfoRuc del servicio web de facturacion electronica:
 * los datos de un RUC encontrado.
 */
package org.datacontract.schemas._2004._07.services;

import javax.xml.bind.JAXBElement;

public class InfoRuc {

    protected JAXBElement<String> dv;
    protected JAXBElement<String> razonSocial;
    protected JAXBElement<String> afiliadoFE;

    public JAXBElement<String> getDv() {
        return dv;
    }

    public void setDv(JAXBElement<String> value) {
        this.dv = value;
    }

    public JAXBElement<String> getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(JAXBElement<String> value) {
        this.razonSocial = value;
    }

    public JAXBElement<String> getAfiliadoFE() {
        return afiliadoFE;
    }

    public void setAfiliadoFE(JAXBElement<String> value) {
        this.afiliadoFE = value;
    }
}
