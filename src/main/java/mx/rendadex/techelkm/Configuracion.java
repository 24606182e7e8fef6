/*
 * Keeps the app's named text values in one private SharedPreferences file, with a getter and a
 * setter for each value and a bulk loader that fills many of them from an array. Every accessor
 * goes through getSettings(), so all of them read and write the same file under the string held in
 * the matching KEY_ constant. Each getter returns null when its key was never stored, and each
 * setter writes one key and commits it before returning. tieneTicket reads the list saved by
 * setTicketL and looks for a number in it. guardarConfiguracionComercio fills 36 values in one
 * pass by calling the setters with entries taken by array position.
 */
package mx.rendadex.techelkm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps no values of its own: every getter goes back to the preferences file. A value written
 * through one instance is therefore seen by any other instance built from a Context of the same
 * app in the same process, and nothing has to be reloaded after a setter runs.
 */
public class Configuracion {

    /**
     * Names the one preferences file behind every key below. Changing it would leave all stored
     * values unreachable, because every getter would then look in a new, empty file and return
     * null.
     */
    private final String SHARED_PREFS_FILE = "HMPrefs";

    //Uno de estos por cada parámetro que querramos almacenar
    private final String KEY_ID = "usu_id";
    /**
     * Each key string must stay unique among these constants, since two constants with the same
     * string would read and write one shared entry. The file holds the strings, not the constant
     * names, so renaming a constant is harmless but editing its string loses the value saved under
     * the old one.
     */
    private final String KEY_VALET = "usu_valet";
    private final String KEY_USU = "usu_usu";
    private final String KEY_CONTRA = "usu_contra";
    private final String KEY_CORREO = "usu_correo";
    private final String KEY_PLACAS = "usu_placas";
    /**
     * Separate entry from KEY_PLACAS. getPlacas and setPlacas use this one, while getUsuPlacas and
     * setUsuPlacas use usu_placas, so neither pair sees the other's value.
     */
    private final String KEY_PLACASN = "placasn";
    private final String KEY_LATITUD = "usu_latitud";
    private final String KEY_LONGITUD = "usu_longitud";
    private final String KEY_PLACAS2 = "usu_placas2";
    private final String KEY_NOTI = "cnoti";
    private final String KEY_FECHA = "cfecha";
    private final String KEY_NOMBRE = "usu_nombre";
    private final String KEY_COMERCIO = "usu_comercio";
    private final String KEY_COMERCION = "usu_comercion";
    private final String KEY_COMERCIOLOGON = "usu_comerciologon";
    private final String KEY_NIP = "usu_nip";
    private final String KEY_NUMBER = "usu_number";
    private final String KEY_LINK = "usu_link";
    private final String KEY_TARIFA = "usu_tarifa";
    private final String KEY_TICKET = "usu_ticket";
    private final String KEY_COSTO = "usu_costo";
    private final String KEY_LOGEST = "usu_logest";
    private final String KEY_NOMEST = "usu_nomest";
    private final String KEY_OBJETOS = "usu_objetos";
    private final String KEY_DANIOS = "danios";
    private final String KEY_TERCON = "tercon";
    private final String KEY_VIDEO = "video";
    private final String KEY_FP = "fotop";
    private final String KEY_WHAT = "whats";
    private final String KEY_MESJ = "mesj";
    private final String KEY_CONCEPTO = "concepto";
    private final String KEY_PEDIDO = "pedido";
    private final String KEY_NOTFAC = "notfac";
    private final String KEY_FACTURACION = "fact";
    private final String KEY_FIRMA = "firma";
    private final String KEY_DESCUENTO = "descuento";
    private final String KEY_DESCUENTOT = "descuentotipo";
    private final String KEY_FIRMAT = "firmatipo";
    private final String KEY_DIAGNOSTICO = "diagnostico";
    private final String KEY_DIAGNOSTICOP = "diagnosticop";
    private final String KEY_CODIGO = "codigo";
    private final String KEY_CODIGOD = "codigod";
    private final String KEY_MENU = "menu";
    private final String KEY_CLIENTE = "cliente";
    private final String KEY_ACCESORIOS = "accesorios";
    private final String KEY_PREENTRADA = "preentrada";
    private final String KEY_VISITAS = "visitas";
    private final String KEY_HISTORICO = "historico";
    private final String KEY_IDS = "ids";
    private final String KEY_ESTATUSAUTO = "estatusauto";

    /**
     * From here on the key strings begin with an extra mark character before the letters. It is
     * part of the stored key, so any code that reads this file by raw key must use the exact
     * string held here.
     */
    private final String KEY_TIP = "´ptipo";
    private final String KEY_ASESOR = "´pasesor";
    private final String KEY_NASESOR = "´pnasesor";
    private final String KEY_IVA = "´piva";
    private final String KEY_ABONOS = "´pabonos";

    private final String KEY_TELEFONOC = "´ptelefonoc";

    private final String KEY_FOLIO = "´folio";
    private final String KEY_EMPRESA = "´empresa";
    private final String KEY_FOLIOT = "´foliot";
    private final String KEY_FECHAT = "´fechat";

    private final String KEY_QRT = "´qrt";
    private final String KEY_PLACAT = "´placat";
    private final String KEY_TIPONEG = "´tiponeg";


    private final String KEY_FOTONP = "´fotonp";
    private final String KEY_FECHAE ="´fechae";
    private final String KEY_RECORDATORIOS = "´recordatorios";
    private final String KEY_CAJA = "´caja";
    private final String KEY_FOTOINE = "´fotoine";
    private final String KEY_IDCLI= "´idcli";
    private final String KEY_TICKETB= "´idtic";
    private final String KEY_TICKETL= "´idticl";
    /**
     * Used only to open the preferences file. It is held for the life of this object and supplies
     * getSharedPreferences on every access.
     */
    private Context mContext;

    /**
     * Only keeps the Context. The file is not opened until the first getter or setter calls
     * getSettings.
     */
    public Configuracion(Context context){
        mContext = context;
    }

    /**
     * Looked up again on every call instead of being kept in a field. Android returns the same
     * shared instance for the same file name within a process, so repeated lookups stay in step.
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SharedPreferences getSettings(){
        return mContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * With null as the default, a key that was never written, or was removed, comes back as null,
     * so callers must check before using the string. Every getter here follows this pattern.
     */
    public String getCosto(){
        return getSettings().getString(KEY_COSTO, null);
    }

    /**
     * Every setter follows the same steps: open an editor, put one string, then commit, which
     * writes synchronously on the calling thread. Passing null to putString removes the key, so a
     * later getCosto returns null rather than an empty string.
     */
    public void setCosto(String usu_costo){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_COSTO, usu_costo);
        editor.commit();
    }

    public String getTarifa(){
        return getSettings().getString(KEY_TARIFA, null);
    }

    public void setTarifa(String usu_tarifa){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TARIFA, usu_tarifa);
        editor.commit();
    }

    public String getLink(){
        return getSettings().getString(KEY_LINK, null);
    }

    public void setLink(String usu_link){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_LINK, usu_link);
        editor.commit();
    }

    /**
     * Reads usu_comerciologon, which is a different entry from usu_comercion, the one used by
     * getComercioNombre.
     */
    public String getComercioLogo(){
        return getSettings().getString(KEY_COMERCIOLOGON, null);
    }

    /**
     * Despite its parameter name, this writes only the logo key. The comercio name stored under
     * KEY_COMERCION is left unchanged.
     */
    public void setComercioLogo(String usu_comercion){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_COMERCIOLOGON, usu_comercion);
        editor.commit();
    }

    public String getNumber(){
        return getSettings().getString(KEY_NUMBER, null);
    }

    public void setNumber(String usu_number){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NUMBER, usu_number);
        editor.commit();
    }

    public String getComercioNombre(){
        return getSettings().getString(KEY_COMERCION, null);
    }

    public void setComercioNombre(String usu_comercion){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_COMERCION, usu_comercion);
        editor.commit();
    }

    public String getNip(){
        return getSettings().getString(KEY_NIP, null);
    }

    public void setNip(String usu_nip){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NIP, usu_nip);
        editor.commit();
    }

    public String getComercio(){
        return getSettings().getString(KEY_COMERCIO, null);
    }

    public void setComercio(String usu_comercio){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_COMERCIO, usu_comercio);
        editor.commit();
    }

    public String getNombre(){
        return getSettings().getString(KEY_NOMBRE, null);
    }

    public void setNombre(String usu_nombre){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NOMBRE, usu_nombre);
        editor.commit();
    }

    public String getFecha(){
        return getSettings().getString(KEY_FECHA, null);
    }

    public void setFecha(String cfecha){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FECHA, cfecha);
        editor.commit();
    }

    public String getNoti(){
        return getSettings().getString(KEY_NOTI, null);
    }

    public void setNoti(String cnoti){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NOTI, cnoti);
        editor.commit();
    }

    /**
     * The id is stored and returned as text. A caller that needs a number has to check for null
     * and then parse it.
     */
    public String getUsuId(){
        return getSettings().getString(KEY_ID, null);
    }

    public void setUsuId(String usu_id){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_ID, usu_id);
        editor.commit();
    }
    public String getUsuValet(){
        return getSettings().getString(KEY_VALET, null);
    }

    public void setUsuValet(String usu_valet){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_VALET, usu_valet);
        editor.commit();
    }
    public String getUsuUsu(){
        return getSettings().getString(KEY_USU, null);
    }

    public void setUsuUsu(String usu_usu){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_USU, usu_usu);
        editor.commit();
    }

    public String getUsuContra(){
        return getSettings().getString(KEY_CONTRA, null);
    }

    public void setUsuContra(String usu_contra){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CONTRA, usu_contra);
        editor.commit();
    }

    public String getUsuCorreo(){
        return getSettings().getString(KEY_CORREO, null);
    }

    public void setUsuCorreo(String usu_correo){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CORREO, usu_correo);
        editor.commit();
    }

    public String getUsuPlacas(){
        return getSettings().getString(KEY_PLACAS, null);
    }

    public void setUsuPlacas(String usu_placas){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PLACAS, usu_placas);
        editor.commit();
    }

    public String getUsuPlacas2(){
        return getSettings().getString(KEY_PLACAS2, null);
    }

    public void setUsuPlacas2(String usu_placas2){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PLACAS2, usu_placas2);
        editor.commit();
    }

    /**
     * Latitude and longitude are kept as separate strings under two keys. Nothing here checks that
     * both were set together, so one may be null while the other holds a value.
     */
    public String getUsuLatitud(){
        return getSettings().getString(KEY_LATITUD, null);
    }

    public void setUsuLatitud(String usu_latitud){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_LATITUD, usu_latitud);
        editor.commit();
    }

    public String getUsuLongitud(){
        return getSettings().getString(KEY_LONGITUD, null);
    }

    public void setUsuLongitud(String usu_longitud){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_LONGITUD, usu_longitud);
        editor.commit();
    }

    /**
     * guardarConfiguracionComercio writes this from position 6 of its array. setLogEst can also be
     * called on its own and overwrites the same entry.
     */
    public String getLogEst(){
        return getSettings().getString(KEY_LOGEST, null);
    }

    public void setLogEst(String usu_logest){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_LOGEST, usu_logest);
        editor.commit();
    }
    public String getNomEst(){
        return getSettings().getString(KEY_NOMEST, null);
    }

    public void setNomEst(String usu_nomest){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NOMEST, usu_nomest);
        editor.commit();
    }
    public String getObjetos(){
        return getSettings().getString(KEY_OBJETOS, null);
    }

    public void setObjetos(String usu_objetos){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_OBJETOS, usu_objetos);
        editor.commit();
    }

    /**
     * Filled from position 12 by guardarConfiguracionComercio, or directly through setDanios.
     */
    public String getDanios(){
        return getSettings().getString(KEY_DANIOS, null);
    }

    public void setDanios(String danios){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DANIOS, danios);
        editor.commit();
    }
    public String getTerCon(){
        return getSettings().getString(KEY_TERCON, null);
    }

    public void setTerCon(String tercon){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TERCON, tercon);
        editor.commit();
    }
    public String getVideo(){
        return getSettings().getString(KEY_VIDEO, null);
    }

    public void setVideo(String video){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_VIDEO, video);
        editor.commit();
    }
    public String getFotop(){
        return getSettings().getString(KEY_FP, null);
    }

    public void setFotop(String fotop){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FP, fotop);
        editor.commit();
    }

    public String getWhat(){
        return getSettings().getString(KEY_WHAT, null);
    }

    public void setWhat(String whats){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_WHAT, whats);
        editor.commit();
    }

    public String getMesj(){
        return getSettings().getString(KEY_MESJ, null);
    }

    public void setMesj(String mesj){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_MESJ, mesj);
        editor.commit();
    }

    public String getConcepto(){
        return getSettings().getString(KEY_CONCEPTO, null);
    }

    public void setConcepto(String concepto){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CONCEPTO, concepto);
        editor.commit();
    }

    public String getPedido(){
        return getSettings().getString(KEY_PEDIDO, null);
    }

    public void setPedido(String pedido){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PEDIDO, pedido);
        editor.commit();
    }

    public String getNotFac(){
        return getSettings().getString(KEY_NOTFAC, null);
    }

    public void setNotFac(String notfac){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NOTFAC, notfac);
        editor.commit();
    }

    public String getCodigo(){
        return getSettings().getString(KEY_CODIGO, null);
    }

    public void setCodigo(String codigo){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CODIGO, codigo);
        editor.commit();
    }

    /**
     * Reads codigod, the entry written by setDes, not the codigo entry behind getCodigo.
     */
    public String getDes(){
        return getSettings().getString(KEY_CODIGOD, null);
    }

    public void setDes(String codigod){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CODIGOD, codigod);
        editor.commit();
    }

    public String getMenu(){
        return getSettings().getString(KEY_MENU, null);
    }

    public void setMenu(String menu){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_MENU, menu);
        editor.commit();
    }

    public String getFirma(){
        return getSettings().getString(KEY_FIRMA, null);
    }

    public void setFirma(String firma){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FIRMA, firma);
        editor.commit();
    }

    public String getDescuento(){
        return getSettings().getString(KEY_DESCUENTO, null);
    }

    public void setDescuento(String descuento){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DESCUENTO, descuento);
        editor.commit();
    }

    public String getDescuentoT(){
        return getSettings().getString(KEY_DESCUENTOT, null);
    }

    public void setDescuentoT(String descuentot){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DESCUENTOT, descuentot);
        editor.commit();
    }

    public String getFacturacion(){
        return getSettings().getString(KEY_FACTURACION, null);
    }

    public void setFacturacion(String facturacion){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FACTURACION, facturacion);
        editor.commit();
    }

    public String getFirmaTipo(){
        return getSettings().getString(KEY_FIRMAT, null);
    }

    public void setFirmaTipo(String firmatipo){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FIRMAT, firmatipo);
        editor.commit();
    }

    public String getDiagnostico(){
        return getSettings().getString(KEY_DIAGNOSTICO, null);
    }

    public void setDiagnostico(String diagnostico){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DIAGNOSTICO, diagnostico);
        editor.commit();
    }

    public String getDiagnosticoP(){
        return getSettings().getString(KEY_DIAGNOSTICOP, null);
    }

    public void setDiagnosticoP(String diagnosticop){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_DIAGNOSTICOP, diagnosticop);
        editor.commit();
    }

    /**
     * Reads placasn. See KEY_PLACASN for how it differs from the usu_placas entry.
     */
    public String getPlacas(){
        return getSettings().getString(KEY_PLACASN, null);
    }

    public void setPlacas(String placasn){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PLACASN, placasn);
        editor.commit();
    }

    public String getCliente(){
        return getSettings().getString(KEY_CLIENTE, null);
    }

    public void setCliente(String cliente){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CLIENTE, cliente);
        editor.commit();
    }

    public String getAccesorios(){
        return getSettings().getString(KEY_ACCESORIOS, null);
    }

    public void setAccesorios(String accesorios){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_ACCESORIOS, accesorios);
        editor.commit();
    }
    public String getPreentrada(){
        return getSettings().getString(KEY_PREENTRADA, null);
    }

    public void setPreentrada(String preentrada){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PREENTRADA, preentrada);
        editor.commit();
    }
    public String getIds(){
        return getSettings().getString(KEY_IDS, null);
    }

    public void setIds(String ids){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IDS, ids);
        editor.commit();
    }
    public String getEstatusAuto(){
        return getSettings().getString(KEY_ESTATUSAUTO, null);
    }

    public void setEstatusAuto(String estatusauto){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_ESTATUSAUTO, estatusauto);
        editor.commit();
    }

    /**
     * Reads the key held in KEY_TIP. guardarConfiguracionComercio does not fill it, so it stays
     * null until setTipoPerfil is called.
     */
    public String getTipoPerfil(){
        return getSettings().getString(KEY_TIP, null);
    }

    public void setTipoPerfil(String ptipo){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TIP, ptipo);
        editor.commit();
    }

    public String getAsesor(){
        return getSettings().getString(KEY_ASESOR, null);
    }

    public void setAsesor(String pasesor){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_ASESOR, pasesor);
        editor.commit();
    }

    public String getNAsesor(){
        return getSettings().getString(KEY_NASESOR, null);
    }

    public void setNAsesor(String pnasesor){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_NASESOR, pnasesor);
        editor.commit();
    }
    /**
     * The IVA value is kept as raw text, filled from position 32 of the array given to
     * guardarConfiguracionComercio. Turning it into a number is left to the caller.
     */
    public String getIVA(){
        return getSettings().getString(KEY_IVA, null);
    }

    public void setIVA(String piva){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IVA, piva);
        editor.commit();
    }
    public String getAbonos(){
        return getSettings().getString(KEY_ABONOS, null);
    }

    public void setAbonos(String pabonos){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_ABONOS, pabonos);
        editor.commit();
    }
    public String getTelC(){
        return getSettings().getString(KEY_TELEFONOC, null);
    }

    public void setTelC(String ptelefonoc){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TELEFONOC, ptelefonoc);
        editor.commit();
    }

    /**
     * Unlike getFoliot, this entry is not touched by guardarConfiguracionComercio. Only an
     * explicit setFolio call writes it.
     */
    public String getFolio(){
        return getSettings().getString(KEY_FOLIO, null);
    }

    public void setFolio(String folio){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FOLIO, folio);
        editor.commit();
    }
    public String getEmpresa(){
        return getSettings().getString(KEY_EMPRESA, null);
    }

    public void setEmpresa(String empresa){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_EMPRESA, empresa);
        editor.commit();
    }

    /**
     * Filled from position 4 by guardarConfiguracionComercio.
     */
    public String getFoliot(){
        return getSettings().getString(KEY_FOLIOT, null);
    }

    public void setFoliot(String foliot){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FOLIOT, foliot);
        editor.commit();
    }
    public String getFechat(){
        return getSettings().getString(KEY_FECHAT, null);
    }

    public void setFechat(String fechat){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FECHAT, fechat);
        editor.commit();
    }
    public String getQrt(){
        return getSettings().getString(KEY_QRT, null);
    }

    public void setQrt(String qrt){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_QRT, qrt);
        editor.commit();
    }
    public String getPlacat(){
        return getSettings().getString(KEY_PLACAT, null);
    }

    public void setPlacat(String placat){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_PLACAT, placat);
        editor.commit();
    }
    public String getTipoNeg(){
        return getSettings().getString(KEY_TIPONEG, null);
    }

    public void setTipoNeg(String tiponeg){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TIPONEG, tiponeg);
        editor.commit();
    }
    public String getFotoNP(){
        return getSettings().getString(KEY_FOTONP, null);
    }

    public void setFotoNP(String fotonp){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FOTONP, fotonp);
        editor.commit();
    }
    public String getFechaEntrega(){
        return getSettings().getString(KEY_FECHAE, null);
    }

    public void setFechaEntrega(String fechae){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FECHAE, fechae);
        editor.commit();
    }
    public String getRecordatorios(){
        return getSettings().getString(KEY_RECORDATORIOS, null);
    }

    public void setRecordatorios(String recordatorios){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_RECORDATORIOS, recordatorios);
        editor.commit();
    }
    public String getCaja(){
        return getSettings().getString(KEY_CAJA, null);
    }

    public void setCaja(String caja){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_CAJA, caja);
        editor.commit();
    }
    public String getFotoIne(){
        return getSettings().getString(KEY_FOTOINE, null);
    }

    public void setFotoIne(String fotoine){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_FOTOINE, fotoine);
        editor.commit();
    }
    /**
     * Not filled by guardarConfiguracionComercio. Only setidCliente writes this entry.
     */
    public String getidCliente(){
        return getSettings().getString(KEY_IDCLI, null);
    }

    public void setidCliente(String idcli){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_IDCLI, idcli);
        editor.commit();
    }
    /**
     * Filled from position 39 of the array given to guardarConfiguracionComercio.
     */
    public String  getTicketb(){
        return getSettings().getString(KEY_TICKETB, null);
    }

    public void setTicketb(String idtic){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TICKETB, idtic);
        editor.commit();
    }
    /**
     * Holds the text that tieneTicket splits on commas. It is filled from position 40 by
     * guardarConfiguracionComercio, or directly by setTicketL.
     */
    public String getTicketL(){
        return getSettings().getString(KEY_TICKETL, null);
    }

    /**
     * The string is stored as given, with no check of its format. tieneTicket trims each
     * comma-separated part, so spaces around the commas do no harm.
     */
    public void setTicketL(String idticl){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(KEY_TICKETL, idticl);
        editor.commit();
    }

    /**
     * Answers whether numeroTicket appears in the comma-separated list stored under KEY_TICKETL.
     * It compares as text, after turning the int into its decimal string.
     */
    public boolean tieneTicket(int numeroTicket) {
        String tickets = getTicketL();

        // A missing entry, or one holding only whitespace, means there are no tickets, so any
        // number gives false here without splitting.
        if(tickets == null || tickets.trim().isEmpty()) {
            return false;
        }

        // Lista de tickets separada por comas
        String[] listaTickets = tickets.split(",");

        // Worked example: with the stored text "3, 12,7" and numeroTicket 12, split gives "3", "
        // 12" and "7". Trimming the second part yields "12", which equals String.valueOf(12), so
        // the method returns true at that first match.
        for(String ticket : listaTickets) {
            // The match is exact text, so a stored part such as "012" or "12.0" does not match 12.
            // Empty parts left by doubled commas inside the list never match any number's string.
            if(ticket.trim().equals(String.valueOf(numeroTicket))) {
                return true;
            }
        }

        // Reached when no part matched. For text such as ",," split drops the trailing empty parts
        // and returns an empty array, so the loop does not run at all.
        return false;
    }

    /**
     * Stores the comercio's settings from auto33.php's answer (the index of each value is its
     * place in the answer). MainActivity (profile 2) and Comercio (profile 1) both load them.
     */
    public void guardarConfiguracionComercio(org.json.JSONArray ja3) throws org.json.JSONException {
        // Each setter commits on its own. If getString throws partway, for example because the
        // array has fewer than 41 entries, the values before that position are already saved and
        // the rest keep their earlier contents. Positions 0 to 2 are not read here.
        setEmpresa(ja3.getString(3));
        setFoliot(ja3.getString(4));
        setFechat(ja3.getString(5));
        setLogEst(ja3.getString(6));
        setNomEst(ja3.getString(7));
        setQrt(ja3.getString(8));
        setPlacat(ja3.getString(9));
        setCosto(ja3.getString(10));
        setObjetos(ja3.getString(11));
        setDanios(ja3.getString(12));
        setTerCon(ja3.getString(13));
        setVideo(ja3.getString(14));
        setFotop(ja3.getString(15));
        setWhat(ja3.getString(16));
        setMesj(ja3.getString(17));
        // Positions 18 and 19 are skipped: the reads jump from 17 straight to 20.
        setFacturacion(ja3.getString(20));
        setFirma(ja3.getString(21));
        // Positions 22 to 24 are read out of order, with 24 before 22 and 23. Each setter writes a
        // different key, so the order of these calls does not change what ends up stored.
        setFirmaTipo(ja3.getString(24));
        setDescuento(ja3.getString(22));
        setDescuentoT(ja3.getString(23));
        setDiagnostico(ja3.getString(25));
        setDiagnosticoP(ja3.getString(26));
        setCliente(ja3.getString(27));
        setAccesorios(ja3.getString(28));
        setPreentrada(ja3.getString(29));
        setAsesor(ja3.getString(30));
        setNAsesor(ja3.getString(31));
        setIVA(ja3.getString(32));
        setTipoNeg(ja3.getString(33));
        setFotoNP(ja3.getString(34));
        setFechaEntrega(ja3.getString(35));
        setRecordatorios(ja3.getString(36));
        setCaja(ja3.getString(37));
        setFotoIne(ja3.getString(38));
        setTicketb(ja3.getString(39));
        // Position 40 is the highest one read. The ticket list it stores is the one tieneTicket
        // checks afterwards.
        setTicketL(ja3.getString(40));
    }
}
