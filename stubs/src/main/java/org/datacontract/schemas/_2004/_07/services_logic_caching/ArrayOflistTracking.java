/*
 * Sustituto (stand-in) de la clase de datos ArrayOflistTracking del servicio web de facturacion
 * electronica: la lista de correos enviados de un CUFE.
 */
package org.datacontract.schemas._2004._07.services_logic_caching;

import java.util.ArrayList;
import java.util.List;

public class ArrayOflistTracking {

    protected List<ListTracking> listTracking = new ArrayList<>();

    public List<ListTracking> getListTracking() {
        return listTracking;
    }
}
