/*
 * Defines public static String keys for TB data: regimen and prevention dates and values,
 * treatment status, INH records, and drug-resistance results with their test methods. As with the
 * report keys, each field is set once at class initialization from General.checkKey applied to a
 * literal, in textual order. Some literals are short lowercase codes, while others are full
 * Spanish-language labels with spaces, capitals and punctuation.
 */
package reports.keys;

public class TB {





      public static String TB_GROUP = General.checkKey("tbgr");
      public static String NUM_TB_DRUGS = General.checkKey("ntb");

      public static String TB_REGIMEN = General.checkKey("atb");
      public static String TB_COMPUTED = General.checkKey("atbc");
      public static String TB_SCREEN = General.checkKey("tb_screen");

      /**
       * First and last regimen keys each pair a value with a date; only the last regimen also has
       * a status key.
       */
      public static String FIRST_TB_REGIMEN_VALUE = General.checkKey("ftr");
      public static String FIRST_TB_REGIMEN_DATE = General.checkKey("ftd");
      public static String LAST_TB_REGIMEN_VALUE = General.checkKey("ltr");
      public static String LAST_TB_REGIMEN_STATUS = General.checkKey("lts");
      public static String LAST_TB_REGIMEN_DATE = General.checkKey("ltd");

      /**
       * Prevention keys reuse the regimen literals with a leading "p", so "ftr" becomes "pftr" and
       * "ltd" becomes "pltd".
       */
      public static String FIRST_TB_PREVENTION_VALUE = General.checkKey("pftr");
      public static String FIRST_TB_PREVENTION_DATE = General.checkKey("pftd");
      public static String LAST_TB_PREVENTION_VALUE = General.checkKey("pltr");
      public static String LAST_TB_PREVENTION_DATE = General.checkKey("pltd");
      /**
       * Although it sits with the prevention keys, this literal extends the last-regimen date code
       * "ltd" with an "s".
       */
      public static String CURRENT_TB_REGIMEN_START_DATE = General.checkKey("ltds");

      public static String TB_PREVENT = General.checkKey("tbprvnt");
      public static String FIRST_TB_ACTIVE_DATE = General.checkKey("tbfad");
      public static String LAST_TB_ACTIVE_DATE = General.checkKey("tblad");



    public static String TB_ENROLL_DATE = General.checkKey("tbenr");
    public static String TB_TREATMENT_STATUS = General.checkKey("tbstus");
    public static String TB_COMPLETE = General.checkKey("tbcmblt");

    public static String CONT_DAYS_ON_TREATMENT = General.checkKey("ctbdayt");
    public static String MONTHS_SINCE_FIRST_TB = General.checkKey("msltd");

    public static String AGE_AT_FIRST_TB = General.checkKey("agetb");



    ////////////// TB PROPHYLAXIS AND DRUG RESISTANCE TEST ///////////////////////////////////////////

    public static String INH = General.checkKey("inh");

    public static String FIRST_INH_DATE = General.checkKey("finhd");
    public static String FIRST_INH_VALUE = General.checkKey("finhv");
    public static String LAST_INH_DATE = General.checkKey("linhd");
    public static String LAST_INH_VALUE = General.checkKey("linhv");

    /**
     * The drug keys below take labels such as "RIF" or "EMB/ETB" rather than short codes, so their
     * literals carry capitals, slashes and hyphens exactly as written.
     */
    public static String ISONIAZID_LOW = General.checkKey("INH02-baja");
    public static String ISONIAZID_HIGH = General.checkKey("INH1-alta");
    public static String RIFAMPICIN = General.checkKey("RIF");
    public static String ETHAMBUTOL = General.checkKey("EMB/ETB");
    public static String PYRAZINAMIDE = General.checkKey("PZA");
    public static String STREPTOMYCIN = General.checkKey("SM-alta");

    public static String RESISTANCE_GROUP = General.checkKey("rgroup");
    public static String PAN_SENSITIVE = General.checkKey("Pansensible");
    public static String PAN_RESISTANT = General.checkKey("Panresistente");
    public static String MDR_RESISTANT = General.checkKey("MDR menos pan-resistente");

    public static String MDR_METHOD = General.checkKey("method");

    public static String INH_AND_RIF_RESISTANT = General.checkKey("Resistente a INH y RIF");
    public static String INH_AND_RIF_SENSITIVE = General.checkKey("Sensible a INH y RIF");
    public static String RIF_RESISTANT = General.checkKey("Solo resistente a rifampicina");
    public static String ISO_RESISTANT = General.checkKey("Solo resistente a INH");
    public static String OTHER_RESISTANT = General.checkKey("Otras resistencias");
    public static String CONTAMINATED_SAMPLE = General.checkKey("Contaminado");
    public static String PENDING_SAMPLE = General.checkKey("Pendientes");
    public static String NON_VIABLE_SAMPLE = General.checkKey("No viables");
    /**
     * This label ends with a period, and that period is part of the literal passed to checkKey.
     */
    public static String NON_DEVELOP_SAMPLE = General.checkKey("No Desarrollo.");

    public static String GRIESS = General.checkKey("Griess");
    public static String AGAR = General.checkKey("Agar en placa");
    public static String BACTEC = General.checkKey("Bactec");
    public static String PROPORCIONES = General.checkKey("Proporciones");



    /**
     * TB_REGIMEN_P extends the "atb" literal of TB_REGIMEN with "_yesno". The keys after it use
     * lowercase English literals, unlike the Spanish labels above. "non viable" keeps a space
     * while "non_develop" uses an underscore, so the two spellings are not interchangeable.
     */
    public static String TB_REGIMEN_P = General.checkKey("atb_yesno");
    public static String RESISTANT = General.checkKey("resistant");
    public static String SENSITIVE = General.checkKey("sensitive");
    public static String PENDING = General.checkKey("pending");
    public static String CONTAMINATED = General.checkKey("contaminated");
    public static String NON_VIABLE = General.checkKey("non viable");
    public static String NON_DEVELOP = General.checkKey("non_develop");



    /**
     * The event literals "tbtev" and "tbpev" differ by one letter, mirroring the treatment and
     * prevention split between TB_REGIMEN and TB_PREVENT.
     */
    public static String MDR_TEST_TYPE = General.checkKey("mdr_test");
    public static String TB_TREAT_EVENT = General.checkKey("tbtev");
    public static String TB_PREVENT_EVENT = General.checkKey("tbpev");

}
