package de.braretix.onx.common.shared.model;

import java.util.Date;

/**
 * Fixed offsets from GMT in hours, one pair per region. The first number is used outside the
 * March–October window and the second inside it. Where both are equal, the zone never changes
 * offset.
 */
public enum TimeZone {
	AFGHANISTAN("Afghanistan", 4.5, 4.5),  // Afghanistan
	ALBANIA("Albania", 1, 2),  // Albania
	ALGERIA("Algeria", 1, 2),  // Algeria
	AMERICAN_SAMOA("American Samoa", -11, -11),  // American Samoa
	ANDORRA("Andorra", 1, 2),  // Andorra
	ANGOLA("Angola", 1, 1),  // Angola
	ANGUILLA("Anguilla", -4, -4),  // Anguilla
	ANTARCTICA("Antarctica", -2, -2),  // Antarctica
	ANTIGUA("Antigua", -4, -4),  // Antigua
	ARGENTINA("Argentina", -3, -3),  // Argentina
	ARGENTINA_WESTERN_PROV("Argentina western prov", -4, -4),  // Argentina
	ARMENIA("Armenia", 4, 5),  // Armenia
	ARUBA("Aruba", -4, -4),  // Aruba
	ASCENSION("Ascension", 0, 0),  // Ascension
	AUSTRALIA_NORTHERN_TERRITORY("Australia Northern Territory", 9 + 0.5, 9 + 0.5),  // Australia
	AUSTRALIA_LORD_HOWE_ISLAND("Australia Lord Howe Island", 11, 10 + 0.5),  // Australia
	AUSTRALIA_NEW_SOUTH_WALES("Australia New South Wales", 11, 10),  // Australia
	AUSTRALIA_QUEENSLAND("Australia Queensland", 10, 10),  // Australia
	AUSTRALIA_VICTORIA("Australia Victoria", 11, 10),  // Australia
	AUSTRALIA_AUSTRALIAN_CAPTIAL_TERRITORY("Australia Australian Captial Territory", 11, 10),
	AUSTRALIA_SOUTH("Australia South", 10 + 0.5, 9 + 0.5),  // Australia
	AUSTRALIA_TASMANIA("Australia Tasmania", 11, 10),  // Australia
	AUSTRALIA_WESTERN("Australia Western", 8, 8),  // Australia
	AUSTRIA("Austria", 1, 2),  // Austria
	AZERBAJIAN("Azerbajian", 3, 3),  // Azerbajian
	AZORES("Azores", -1, -1),  // Azores
	BAHAMAS("Bahamas", -5, -5),  // Bahamas
	BAHRAIN("Bahrain", 3, 3),  // Bahrain
	BALEARIC_ISLANDS("Balearic Islands", 1, 2),  // Balearic Islands
	BANGLADESH("Bangladesh", 6, 6),  // Bangladesh
	BARBADOS("Barbados", -4, -4),  // Barbados
	BELARUS("Belarus", 2, 3),  // Belarus
	BELGIUM("Belgium", 1, 2),  // Belgium
	BELIZE("Belize", -6, -6),  // Belize
	BENIN("Benin", 1, 1),  // Benin
	BERMUDA("Bermuda", -4, -4),  // Bermuda
	BHUTAN("Bhutan", 6, 6),  // Bhutan
	BOLIVIA("Bolivia", -4, -4),  // Bolivia
	BONAIRE("Bonaire", -4, -4),  // Bonaire
	BOSNIA_HERCEGOVINA("Bosnia Hercegovina", 1, 2),  // Bosnia Hercegovina
	BOTSWANA("Botswana", 2, 2),  // Botswana
	BRAZIL_ACRE("Brazil Acre", -4, -4),  // Brazil
	BRAZIL_ATLANTIC_ISLANDS("Brazil Atlantic Islands", -1, -1),  // Brazil
	BRAZIL_EAST("Brazil East", -3, -3),  // Brazil
	BRAZIL_WEST("Brazil West", -4, -4),  // Brazil
	BRITISH_VIRGIN_ISLANDS("British Virgin Islands", -4, -4),  // British Virgin Islands
	BRUNEI("Brunei", 8, 8),  // Brunei
	BULGARIA("Bulgaria", 2, 3),  // Bulgaria
	BURKINA_FASO("Burkina Faso", 0, 0),  // Burkina Faso
	BURUNDI("Burundi", 2, 2),  // Burundi
	CAMBODIA("Cambodia", 7, 7),  // Cambodia
	CAMEROON("Cameroon", 1, 1),  // Cameroon
	CANADA_CENTRAL("Canada Central", -6, -6),  // Canada
	CANADA_EASTERN("Canada Eastern", -5, -5),  // Canada
	CANADA_MOUNTAIN("Canada Mountain", -7, -7),  // Canada
	CANADA_YUKON_PACIFIC("Canada Yukon & Pacific", -8, -8),  // Canada
	CANADA_ATLANTIC("Canada Atlantic", -4, -4),  // Canada
	CANADA_NEWFOUNDLAND("Canada Newfoundland", -3.5, -3.5),  // Canada
	CANARY_ISLANDS("Canary Islands", 0, 1),  // Canary Islands
	CANTON_ENDERBURY_ISLANDS("Canton Enderbury Islands", -11, -11),  // Canton Enderbury Islands
	CAPE_VERDE("Cape Verde", -1, -1),  // Cape Verde
	CAROLINE_ISLAND("Caroline Island", 11, 11),  // Caroline Island
	CAYMAN_ISLANDS("Cayman Islands", -5, -5),  // Cayman Islands
	CENTRAL_AFRICAN_REP("Central African Rep", 1, 1),  // Central African Rep
	CHAD("Chad", 1, 1),  // Chad
	CHANNEL_ISLANDS("Channel Islands", 0, 1),  // Channel Islands
	/**
	 * Quarter-hour offsets are allowed. 12 + 3.0/4 is 12.75, which prints as "+12:45".
	 */
	CHATHAM_ISLAND("Chatham Island", 12 + 3.0 / 4, 13 + 3.0 / 4),  // Chatham Island
	CHILE("Chile", -4, -4),  // Chile
	CHINA_PEOPLES_REP("China People's Rep", 8, 8),  // China People's Rep
	CHRISTMAS_ISLANDS("Christmas Islands", -10, -10),  // Christmas Islands
	COLOMBIA("Colombia", -5, -5),  // Colombia
	CONGO("Congo", 1, 1),  // Congo
	COOK_ISLANDS("Cook Islands", -10, -10),  // Cook Islands
	COSTA_RICA("Costa Rica", -6, -6),  // Costa Rica
	COTE_DIVOIRE("Cote d'Ivoire", 0, 0),  // Cote d'Ivoire (Ivory Coast)
	CROATIA("Croatia", 1, 2),  // Croatia
	CUBA("Cuba", -5, -5),  // Cuba
	CURACAO("Curacao", -4, -4),  // Curacao
	CYPRUS("Cyprus", 2, 3),  // Cyprus
	CZECH_REPUBLIC("Czech Republic", 1, 2),  // Czech Republic
	DAHOMEY("Dahomey", 1, 1),  // Dahomey
	DENMARK("Denmark", 1, 2),  // Denmark
	DJIBOUTI("Djibouti", 3, 3),  // Djibouti
	DOMINICA("Dominica", -4, -4),  // Dominica
	DOMINICAN_REPUBLIC("Dominican Republic", -4, -4),  // Dominican Rep.
	EASTER_ISLAND("Easter Island", -6, -6),  // Easter Island
	ECUADOR("Ecuador", -5, -5),  // Ecuador
	EGYPT("Egypt", 2, 3),  // Egypt
	EL_SALVADOR("El Salvador", -6, -6),  // El Salvador
	ENGLAND("England", 0, 1),  // England
	EQUITORIAL_GUINEA("Equitorial Guinea", 1, 1),  // Equitorial Guinea
	ERITREA("Eritrea", 3, 3),  // Eritrea
	ESTONIA("Estonia", 2, 3),  // Estonia
	ETHIOPIA("Ethiopia", 3, 3),  // Ethiopia
	FALKLAND_ISLANDS("Falkland Islands", -4, -4),  // Falkland Islands (Malvinas)
	FAROE_ISLAND("Faroe Island", 0, 1),  // Faroe Island
	FIJI("Fiji", 12, 12),  // Fiji
	FINLAND("Finland", 2, 3),  // Finland
	FRANCE("France", 1, 2),  // France
	FRENCH_GUIANA("French Guiana", -3, -3),  // French Guiana
	FRENCH_POLYNESIA("French Polynesia", -10, -10),  // French Polynesia
	GABON("Gabon", 1, 1),  // Gabon Republic
	GALAPAGOS_ISLANDS("Galapagos Islands", -5, -5),  // Galapagos Islands
	GAMBIA("Gambia", 0, 0),  // Gambia
	GAMBIER_ISLAND("Gambier Island", -9, -9),  // Gambier Island
	GEORGIA("Georgia", 4, 4),  // Georgia
	GERMANY("Germany", 1, 2),  // Germany
	GHANA("Ghana", 0, 0),  // Ghana
	GIBRALTAR("Gibraltar", 1, 2),  // Gibraltar
	GREECE("Greece", 2, 3),  // Greece
	GREENLAND("Greenland", -3, -3),  // Greenland 1
	GREENLAND_THULE("Greenland Thule", -4, -4),  // Greenland 2
	GREENLAND_SCORESBYSUN("Greenland Scoresbysun", -1, -1),  // Greenland 3
	GRENADA("Grenada", -4, -4),  // Grenada
	GRENADINES("Grenadines", -4, -4),  // Grenadines
	GUADELOUPE("Guadeloupe", -4, -4),  // Guadeloupe
	GUAM("Guam", 10, 10),  // Guam
	GUATEMALA("Guatemala", -6, -6),  // Guatemala
	GUINEA("Guinea", 0, 0),  // Guinea
	GUINEA_BISSAU("Guinea Bissau", 0, 0),  // Guinea Bissau
	GUYANA("Guyana", -3, -3),  // Guyana
	HAITI("Haiti", -5, -5),  // Haiti
	HONDURAS("Honduras", -6, -6),  // Honduras
	HONG_KONG("Hong kong", 8, 8),  // Hong Kong
	HUNGARY("Hungary", 1, 2),  // Hungary
	ICELAND("Iceland", 0, 0),  // Iceland
	INDIA("India", 5 + 1.0 / 2, 5 + 1.0 / 2),  // India, etc
	INDONESIA_CENTRAL("Indonesia Central", 8, 8),  // Indonesia
	INDONESIA_EAST("Indonesia East", 9, 9),  // Indonesia
	INDONESIA_WEST("Indonesia West", 7, 7),  // Indonesia
	IRAN("Iran", 3.5, 3.5),  // Iran
	IRAQ("Iraq", 3, 4),  // Iraq
	IRELAND_REPUBLIC_OF("Ireland Republic of", 0, 1),  // Ireland
	ISRAEL("Israel", 2, 3),  // Israel
	ITALY("Italy", 1, 2),  // Italy
	JAMAICA("Jamaica", -5, -5),  // Jamaica
	JAPAN("Japan", 9, 9),  // Japan
	JOHNSTON_ISLAND("Johnston Island", -10, -10),  // Johnston Island
	JORDAN("Jordan", 2, 3),  // Jordan
	KAZAKHSTAN("Kazakhstan", 6, 7),  // Kazakhstan 1 (most)
	KENYA("Kenya", 3, 3),  // Kenya
	KIRIBATI("Kiribati", 12, 12),  // Kiribati
	KOREA_DEM_REPUBLIC_OF("Korea Dem Republic of", 9, 9),  // North Korea
	KOREA_REPUBLIC_OF("Korea Republic of", 9, 9),  // South Korea
	KUSAIE("Kusaie", 12, 12),  // Kusaie
	KUWAIT("Kuwait", 3, 3),  // Kuwait
	KWAJALEIN("Kwajalein", -12, -12),  // Kwajalein
	KYRGYZSTAN("Kyrgyzstan", 5, 6),  // Kyrgyzstan
	LAOS("Laos", 7, 7),  // Laos
	LATVIA("Latvia", 2, 3),  // Latvia
	LEBANON("Lebanon", 2, 3),  // Lebanon
	LEEWARD_ISLANDS("Leeward Islands", -4, -4),  // Leeward Islands
	LESOTHO("Lesotho", 2, 2),  // Lesotho
	LIBERIA("Liberia", 0, 0),  // Liberia
	LIBYA("Libya", 2, 2),  // Libya
	LITHUANIA("Lithuania", 2, 3),  // Lithuania
	LUXEMBOURG("Luxembourg", 1, 2),  // Luxembourg 1
	MACEDONIA("Macedonia", 1, 2),  // Macedonia
	MADAGASCAR("Madagascar", 3, 3),  // Madagascar
	MADEIRA("Madeira", 0, 1),  // Madeira
	MALAWI("Malawi", 2, 2),  // Malawi
	MALAYSIA("Malaysia", 8, 8),  // Malaysia 1
	MALDIVES("Maldives", 5, 5),  // Maldives
	MALI("Mali", 0, 0),  // Mali 1
	MALLORCA_ISLANDS("Mallorca Islands", 1, 2),  // Mallorca Islands
	MALTA("Malta", 1, 2),  // Malta
	MARIANA_ISLAND("Mariana Island", 10, 10),  // Mariana Island
	/**
	 * This offset is negative with a half hour, -9.5, which prints as "-9:30".
	 */
	MARQUESAS_ISLANDS("Marquesas Islands", -9 - 1.0 / 2, -9 - 1.0 / 2),  // Marquesas Islands
	MARSHALL_ISLANDS("Marshall Islands", 12, 12),  // Marshall Islands
	MARTINIQUE("Martinique", -4, -4),  // Martinique
	MAURITANIA("Mauritania", 0, 0),  // Mauritania
	MAURITIUS("Mauritius", 4, 4),  // Mauritius
	MAYOTTE("Mayotte", 3, 3),  // Mayotte
	MELILLA("Melilla", 1, 2),  // Melilla
	MEXICO("Mexico", -6, -6),  // Mexico 1
	MEXICO_BAJA_CALIF_NORTE("Mexico Baja Calif Norte", -8, -8),  // Mexico
	MEXICO_NAYARIT("Mexico Nayarit", -7, -7),  // Mexico
	MEXICO_SINALOA("Mexico Sinaloa", -7, -7),  // Mexico
	MEXICO_SONORA("Mexico Sonora", -7, -7),  // Mexico
	MIDWAY_ISLAND("Midway Island", -11, -11),  // Midway Island
	MOLDOVA("Moldova", 2, 3),  // Moldova
	MOLDOVIAN_REP_PRIDNESTROVYE("Moldovian Rep Pridnestrovye", 2, 3),  // Moldovian Rep Pridnestrovye
	MONACO("Monaco", 1, 2),  // Monaco
	MONGOLIA("Mongolia", 8, 8),  // Mongolia 1
	MOROCCO("Morocco", 0, 0),  // Morocco
	MOZAMBIQUE("Mozambique", 2, 2),  // Mozambique
	MYANMAR("Myanmar", 6 + 1.0 / 2, 6 + 1.0 / 2),  // Myanmar
	NAMIBIA("Namibia", 2, 1),  // Namibia
	NAURU_REPUBLIC_OF("Nauru Republic of", 12, 12),  // Nauru Republic
	NEPAL("Nepal", 5 + 0.75, 5 + 0.75),  // Nepal
	NETHERLANDS("Netherlands", 1, 2),  // Netherlands
	NETHERLANDS_ANTILLES("Netherlands Antilles", -4, -4),  // Netherlands Antilles
	NEVIS_MONTSERRAT("Nevis Montserrat", -4, -4),  // Nevis Montserrat
	NEW_CALEDONIA("New Caledonia", 11, 11),  // New Caledonia
	NEW_HEBRIDES("New Hebrides", 11, 11),  // New Hebrides
	NEW_ZEALAND("New Zealand", 13, 12),  // New Zealand 1
	NICARAGUA("Nicaragua", -6, -6),  // Nicaragua
	NIGER("Niger", 1, 1),  // Niger
	NIGERIA("Nigeria", 1, 1),  // Nigeria
	NIUE_ISLAND("Niue Island", -11, -11),  // Niue Island
	NORFOLK_ISLAND("Norfolk Island", 11.5, 11.5),  // Norfolk Island
	NORTHERN_IRELAND("Northern Ireland", 0, 1),  // Northern Ireland
	NORTHERN_MARIANA_ISLANDS("Northern Mariana Islands", 10, 10),  // Northern Mariana Islands
	NORWAY("Norway", 1, 2),  // Norway
	OMAN("Oman", 4, 4),  // Oman
	PAKISTAN("Pakistan", 5, 5),  // Pakistan
	PALAU("Palau", 9, 9),  // Palau
	PANAMA("Panama", -5, -5),  // Panama
	PAPUA_NEW_GUINEA("Papua New Guinea", 10, 10),  // Papua New Guinea
	PARAGUAY("Paraguay", -4, -4),  // Paraguay
	PERU("Peru", -5, -5),  // Peru
	PHILIPPINES("Philippines", 8, 8),  // Philippines
	PINGELAP("Pingelap", 12, 12),  // Pingelap
	POLAND("Poland", 1, 2),  // Poland
	PONAPE_ISLAND("Ponape Island", 11, 11),  // Ponape Island
	PORTUGAL("Portugal", 0, 1),  // Portugal
	PRINCIPE_ISLAND("Principe Island", 0, 0),  // Principe Island
	PUERTO_RICO("Puerto Rico", -4, -4),  // Puerto Rico
	QATAR("Qatar", 3, 3),  // Qatar
	REUNION("Reunion", 4, 4),  // Reunion
	ROMANIA("Romania", 2, 3),  // Romania
	RUSSIAN_FEDERATION_ZONE_ONE("Russian Federation zone one", 2, 3),  // Russian Federation zone one
	RUSSIAN_FEDERATION_ZONE_TWO("Russian Federation zone two", 3, 4),  // Russian Federation zone two
	RUSSIAN_FEDERATION_ZONE_THREE("Russian Federation zone three", 4, 5),  // Russian Federation zone three
	RUSSIAN_FEDERATION_ZONE_FOUR("Russian Federation zone four", 5, 6),  // Russian Federation zone four
	RUSSIAN_FEDERATION_ZONE_FIVE("Russian Federation zone five", 6, 7),  // Russian Federation zone five
	RUSSIAN_FEDERATION_ZONE_SIX("Russian Federation zone six", 7, 8),  // Russian Federation zone six
	RUSSIAN_FEDERATION_ZONE_SEVEN("Russian Federation zone seven", 8, 9),  // Russian Federation zone seven
	RUSSIAN_FEDERATION_ZONE_EIGHT("Russian Federation zone eight", 9, 10),  // Russian Federation zone eight
	RUSSIAN_FEDERATION_ZONE_NINE("Russian Federation zone nine", 10, 11),  // Russian Federation zone nine
	RUSSIAN_FEDERATION_ZONE_TEN("Russian Federation zone ten", 11, 12),  // Russian Federation zone ten
	RUSSIAN_FEDERATION_ZONE_ELEVEN("Russian Federation zone eleven", 12, 13),  // Russian Federation zone eleven
	RWANDA("Rwanda", 2, 2),  // Rwanda
	SABA("Saba", -4, -4),  // Saba
	SAMOA("Samoa", -11, -11),  // Samoa
	SAN_MARINO("San Marino", 1, 2),  // San Marino
	SAO_TOME_E_PRINCIPE("Sao Tome e Principe", 0, 0),  // Sao Tome e Principe
	SAUDI_ARABIA("Saudi Arabia", 3, 3),  // Saudi Arabia
	SCOTLAND("Scotland", 0, 1),  // Scotland
	SENEGAL("Senegal", 0, 0),  // Senegal
	SEYCHELLES("Seychelles", 4, 4),  // Seychelles
	SIERRA_LEONE("Sierra Leone", 0, 0),  // Sierra Leone
	SINGAPORE("Singapore", 8, 8),  // Singapore
	SLOVAKIA("Slovakia", 1, 2),  // Slovakia
	SLOVENIA("Slovenia", 1, 2),  // Slovenia
	SOCIETY_ISLAND("Society Island", -10, -10),  // Society Island
	SOLOMON_ISLANDS("Solomon Islands", 11, 11),  // Solomon Islands
	SOMALIA("Somalia", 3, 3),  // Somalia
	SOUTH_AFRICA("South Africa", 2, 2),  // South Africa
	SPAIN("Spain", 1, 2),  // Spain
	SRI_LANKA("Sri Lanka", 5 + 1.0 / 2, 5 + 1.0 / 2),  // Sri Lanka
	ST_CHRISTOPHER("St Christopher", -4, -4),  // St Christopher
	ST_CROIX("St Croix", -4, -4),  // St Croix
	ST_HELENA("St Helena", 0, 0),  // St Helena
	ST_JOHN("St John", -4, -4),  // St John
	ST_KITTS_NEVIS("St Kitts Nevis", -4, -4),  // St Kitts Nevis
	ST_LUCIA("St Lucia", -4, -4),  // St Lucia
	ST_MAARTEN("St Maarten", -4, -4),  // St Maarten
	ST_PIERRE_MIQUELON("St Pierre & Miquelon", -3, -3),  // St Pierre & Miquelon
	ST_THOMAS("St Thomas", -4, -4),  // St Thomas
	ST_VINCENT("St Vincent", -4, -4),  // St Vincent
	SUDAN("Sudan", 2, 2),  // Sudan
	SURINAME("Suriname", -3, -3),  // Suriname
	SWAZILAND("Swaziland", 2, 2),  // Swaziland
	SWEDEN("Sweden", 1, 2),  // Sweden
	SWITZERLAND("Switzerland", 1, 2),  // Switzerland
	SYRIA("Syria", 2, 3),  // Syria
	TAHITI("Tahiti", -10, -10),  // Tahiti
	TAIWAN("Taiwan", 8, 8),  // Taiwan
	TAJIKISTAN("Tajikistan", 6, 6),  // Tajikistan
	TANZANIA("Tanzania", 3, 3),  // Tanzania
	THAILAND("Thailand", 7, 7),  // Thailand
	TOGO("Togo", 0, 0),  // Togo
	TONGA("Tonga", 13, 13),  // Tonga
	TRINIDAD_AND_TOBAGO("Trinidad and Tobago", -4, -4),  // Trinidad and Tobago
	TUAMOTU_ISLAND("Tuamotu Island", -10, -10),  // Tuamotu Island
	TUBUAI_ISLAND("Tubuai Island", -10, -10),  // Tubuai Island
	TUNISIA("Tunisia", 1, 1),  // Tunisia
	TURKEY("Turkey", 2, 3),  // Turkey
	TURKMENISTAN("Turkmenistan", 5, 5),  // Turkmenistan
	TURKS_AND_CAICOS_ISLANDS("Turks and Caicos Islands", -5, -5),  // Turks and Caicos Islands
	TUVALU("Tuvalu", 12, 12),  // Tuvalu
	UGANDA("Uganda", 3, 3),  // Uganda
	UKRAINE("Ukraine", 2, 3),  // Ukraine
	UNITED_ARAB_EMIRATES("United Arab Emirates", 4, 4),  // United Arab Emirates
	UNITED_KINGDOM("United Kingdom", 0, 1),  // United Kingdom
	USA_EASTERN("USA Eastern", -5, -4),  // USA Eastern Standard Time
	USA_INDIANA_EAST("USA Indiana East", -5, -5),  // USA Indiana (East)
	USA_CENTRAL("USA Central", -6, -5),  // USA Central Standard Time
	USA_ARIZONA("USA Arizona", -7, -7),  // USA Arizona
	USA_MOUNTAIN("USA Mountain", -7, -6),  // USA Mountain Standard Time
	USA_PACIFIC("USA Pacific", -8, -7),  // USA Pacific Standard Time
	USA_ALASKA("USA Alaska", -9, -9),  // USA Alaska
	USA_ALEUTIAN("USA Aleutian", -10, -10),  // USA Aleutian Islands
	USA_HAWAII("USA Hawaii", -10, -10),  // USA Hawaii
	URUGUAY("Uruguay", -3, -3),  // Uruguay
	UZBEKISTAN("Uzbekistan", 5, 5),  // Uzbekistan
	VANUATU("Vanuatu", 12, 11),  // Vanuatu
	VATICAN_CITY("Vatican City", 1, 2),  // Vatican City
	VENEZUELA("Venezuela", -4, -4),  // Venezuela
	VIETNAM("Vietnam", 7, 7),  // Vietnam
	VIRGIN_ISLANDS("Virgin Islands", -4, -4),  // Virgin Islands (US)
	WAKE_ISLAND("Wake Island", 12, 12),  // Wake Island
	WALES("Wales", 0, 1),  // Wales
	WALLIS_AND_FUTUNA_ISLANDS("Wallis and Futuna Islands", 12, 12),  // Wallis and Futuna Islands
	WINDWARD_ISLANDS("Windward Islands", -4, -4),  // Windward Islands
	YEMEN("Yemen", 3, 3),  // Yemen Arab Republic (North Yemen)
	YUGOSLAVIA("Yugoslavia", 1, 2),  // Yugoslavia
	ZAIRE_KASAI("Zaire Kasai", 2, 2),  // Zaire (Kasai)
	ZAIRE_KINSHASA_MBANDAKA("Zaire Kinshasa Mbandaka", 1, 1),  // Zaire (Kinshasa, Mbandaka)
	ZAIRE_HAUT_ZAIRE("Zaire Haut Zaire", 2, 2),  // Zaire (Haut Zaire, North Kivu, Shaba)
	ZAIRE_KIVU("Zaire Kivu", 2, 2),  // Zaire (Kivu)
	ZAIRE_SHABA("Zaire Shaba", 2, 2),  // Zaire (Shaba)
	ZAMBIA("Zambia", 2, 2),  // Zambia
	ZIMBABWE("Zimbabwe", 2, 2);  // Zimbabwe


	/**
	 * One hour in milliseconds (60 * 60 * 1000).
	 */
	private static final int HOUR_IN_MS = 3600000;

	private final String _country;

	private final double _gmtOffsetWinter;

	private final double _gmtOffsetSommer;

	/**
	 * Arguments come in the order winter, then summer, and each constant above must list its
	 * offsets in that order.
	 */
	TimeZone(final String country, final double gmtOffsetWinter, final double gmtOffsetSommer) {
		_country = country;
		_gmtOffsetSommer = gmtOffsetSommer;
		_gmtOffsetWinter = gmtOffsetWinter;
	}

	public long getTimeZoneOffsetInMillis(final Date date) {
		final double offset = getOffset(date);
		// Rounds because offsets are fractional hours. 5.75 * 3600000 gives 20700000 ms, and 12.75
		// gives 45900000 ms.
		return Math.round(HOUR_IN_MS * offset);
	}

	public String getCountry() {
		return _country;
	}

	public double getGmtOffsetSommer() {
		return _gmtOffsetSommer;
	}

	public double getGmtOffsetWinter() {
		return _gmtOffsetWinter;
	}

	/**
	 * Delegates to the static form, so both give the same "GMT+H:MM" text for the same date.
	 */
	public String getGMTString(final Date date) {
		return getGMTString(this, date);
	}

	/**
	 * Always shows the winter offset, whatever the current date. String.valueOf(double) keeps the
	 * decimal part, so Germany shows "Germany (GMT+1.0)", Newfoundland "(GMT-3.5)", and an offset
	 * of 0 gives "(GMT)".
	 */
	public String getDisplayString() {
		String result = _country + " (GMT";
		if (_gmtOffsetWinter != 0) {
			// Negative values already carry their own minus sign from String.valueOf.
			if (_gmtOffsetWinter > 0) {
				result = result + "+";
			}
			result = result + String.valueOf(_gmtOffsetWinter);
		}
		result = result + ")";
		return result;
	}

	/**
	 * Liefert den letzten Sonntag im März des angegebenen Jahres, 01:59:59 Uhr.
	 */
	public static Date getSommerTimeStartDate(final int year) {
		// Date.getDay() returns 0 for Sunday.
		final int sundayCode = 0;
		// Counts down from the 31st, so the first Sunday found is the last one of the month. March
		// always has a Sunday between the 25th and the 31st, so a date is always returned.
		for(int i=31;i>=20;i--) {
			// The deprecated constructor wants the year minus 1900 and a zero-based month, so 2
			// means March. The date is built in the JVM default time zone, not in this enum's
			// zone.
			final Date c = new Date (year-1900, 2, i,1,59,59);
			if(c.getDay()==sundayCode) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Liefert den letzten Sonntag im Oktober des angegebenen Jahres, 01:59:59 Uhr.
	 */
	public static Date getWinterTimeStartDate(final int year) {
		final int sundayCode = 0;
		// Same search as the March one. Month 9 is October, which also always has a Sunday between
		// the 25th and the 31st.
		for(int i=31;i>=20;i--) {
			final Date c = new Date(year-1900, 9, i,1,59,59);
			if(c.getDay()==sundayCode) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Static, so the result does not depend on which zone constant it is used with.
	 */
	public static boolean isSommerTime(final Date date) {
		// getYear() is relative to 1900 and uses the JVM default time zone. A null date throws
		// NullPointerException here.
		final int year = date.getYear() + 1900;
		final Date summerTimeStartDate = getSommerTimeStartDate(year);
		final Date winterTimeStartDate = getWinterTimeStartDate(year);
		// Both comparisons are strict, so the two switch instants themselves count as winter time.
		// The same March and October dates, taken in the JVM default zone, apply to every
		// constant, including those whose winter and summer offsets are equal.
		return summerTimeStartDate.before(date) && winterTimeStartDate.after(date);
	}

	public static boolean isWinterTime(final Date date) {
		// The exact complement of isSommerTime, switch instants included.
		return !isSommerTime(date);
	}

	/**
	 * Unlike getDisplayString, this takes the date into account and uses the summer offset when it
	 * applies. For India it gives "GMT+5:30".
	 */
	public static String getGMTString(final TimeZone timeZone, final Date date) {
		final double offset = timeZone.getOffset(date);
		return "GMT" + getTimeStringFromDouble(offset);
	}

	/**
	 * Returns the summer or winter offset in hours, possibly fractional, e.g. 5.75 or -9.5.
	 */
	public double getOffset(final Date date) {
		return isSommerTime(date) ? getGmtOffsetSommer() : getGmtOffsetWinter();
	}

	/**
	 * Takes local wall time back to UTC by subtracting the offset. Whether summer or winter
	 * applies is decided from d itself.
	 */
	public Date getUTCDate(final Date d) {
		return new Date(d.getTime() - getTimeZoneOffsetInMillis(d));
	}

	/**
	 * Formats an offset in hours as "+H:MM" or "-H:MM". Hours are never padded, minutes always
	 * have two digits, and zero gives "+0:00".
	 */
	private static String getTimeStringFromDouble(final double val) {
		String result = "";
		double offset = val;
		if (offset >= 0) {
			result = "+";
		} else {
			// The sign is written separately, so the hours and minutes below are always taken from
			// the absolute value.
			offset = (-1) * offset;
			result = "-";
		}
		result = result + (int) offset + ":";
		// Takes the fraction as hundredths of an hour, truncated. For 5.75, 100 * 0.75 gives 75,
		// which becomes 45 minutes, so the result is "+5:45".
		final int minutesOffset = (int) (100 * (offset - (int) offset));
		// Turns hundredths of an hour into minutes. 75 gives 45 and 50 gives 30, so -3.5 prints as
		// "-3:30" and 12.75 as "+12:45".
		final int minutes = (int) (minutesOffset * 60 / 100.0);
		result = result + (minutes >= 10 ? "" : "0") + minutes;
		return result;
	}
}
