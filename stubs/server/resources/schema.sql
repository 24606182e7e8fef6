-- Stands in for the shop's backend: the one schema of the backend stand-in (stubs/server).
-- H2, MODE=MySQL, names lower-case. The app reads rows as flat JSON arrays by index, so in
-- each table the column ORDER is the index the callers read (written beside each column).
-- Amounts and quantities are DECIMAL(18,6): they go out as "1250.500000" and the app cuts
-- the last 4 digits. Dates go out as "yyyy-MM-dd HH:mm:ss"; a date never set is
-- '0000-00-00 00:00:00' (kept as text, as the app compares it).

-- Accounts ("valet"): the company a user belongs to (Conf.UsuValet, sent as idvalet/id_valet).
CREATE TABLE valets (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  nombre    VARCHAR(200) NOT NULL,
  activo    INT DEFAULT 1 NOT NULL
);

-- Businesses/branches ("comercio", Conf.Comercio, sent as idcom/id_comercio).
-- Columns 0..40 are auto33.php's answer: 3..40 are the settings the app stores in Conf.
CREATE TABLE comercios (
  id            INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  id_valet      INT NOT NULL,                     -- 1
  nombre        VARCHAR(200) NOT NULL,            -- 2
  empresa       VARCHAR(10) DEFAULT '1',          -- 3  print the account name
  foliot        VARCHAR(10) DEFAULT '1',          -- 4  print the folio
  fechat        VARCHAR(10) DEFAULT '1',          -- 5  print the date
  logest        VARCHAR(10) DEFAULT '1',          -- 6  print the logo
  nomest        VARCHAR(10) DEFAULT '1',          -- 7  print the business name
  qrt           VARCHAR(10) DEFAULT '1',          -- 8  print the QR
  placat        VARCHAR(10) DEFAULT '1',          -- 9  print the plate
  costo         VARCHAR(10) DEFAULT '1',          -- 10 show the cost
  objetos       VARCHAR(10) DEFAULT '1',          -- 11 valuables field
  danios        VARCHAR(10) DEFAULT '1',          -- 12 damage grid
  tercon        VARCHAR(10) DEFAULT '1',          -- 13 terms and conditions
  video         VARCHAR(10) DEFAULT '1',          -- 14 reception video
  fotop         VARCHAR(10) DEFAULT '1',          -- 15 plate photo with detection
  what          VARCHAR(10) DEFAULT '1',          -- 16 WhatsApp
  mesj          VARCHAR(10) DEFAULT '1',          -- 17 message (SMS) with the link
  tarifa        VARCHAR(20) DEFAULT '0',          -- 18 (not read by the app)
  telefono      VARCHAR(20) DEFAULT '',           -- 19 (not read by auto33; session2 [9])
  facturacion   VARCHAR(10) DEFAULT '1',          -- 20 SAT keys on concepts
  firma         VARCHAR(10) DEFAULT '1',          -- 21 client signature of quotes
  descuento     VARCHAR(10) DEFAULT '1',          -- 22 discounts
  descuentot    VARCHAR(10) DEFAULT '0',          -- 23 discount type (0 %, 1 $)
  firmatipo     VARCHAR(10) DEFAULT '1',          -- 24 signature type
  diagnostico   VARCHAR(10) DEFAULT '1',          -- 25 diagnosis charge
  diagnosticop  VARCHAR(20) DEFAULT '350.00',     -- 26 diagnosis price
  cliente       VARCHAR(10) DEFAULT '1',          -- 27 clients module
  accesorios    VARCHAR(10) DEFAULT '1',          -- 28 fuel/accessories checklist
  preentrada    VARCHAR(10) DEFAULT '1',          -- 29 history on pre-registration
  asesor        VARCHAR(10) DEFAULT '1',          -- 30 advisor on tickets
  nasesor       VARCHAR(60) DEFAULT 'Asesor',     -- 31 advisor label
  iva           VARCHAR(10) DEFAULT '0',          -- 32 IVA mode (0 computed, 1 without)
  tiponeg       VARCHAR(10) DEFAULT '1',          -- 33 business type
  fotonp        VARCHAR(10) DEFAULT '0',          -- 34 plain plate photo
  fechaentrega  VARCHAR(10) DEFAULT '1',          -- 35 estimated delivery date
  recordatorios VARCHAR(10) DEFAULT '1',          -- 36 post-sale reminders
  caja          VARCHAR(10) DEFAULT '1',          -- 37 cash desk (Finanzas button)
  fotoine       VARCHAR(10) DEFAULT '1',          -- 38 INE photo of clients
  ticketb       VARCHAR(10) DEFAULT '1',          -- 39 Bluetooth tickets
  ticketl       VARCHAR(100) DEFAULT '1,2,3,4,5,6', -- 40 tickets enabled (comma list)
  codigo        VARCHAR(40),                      -- code a worker types to join it
  logo          VARCHAR(200) DEFAULT '',          -- file under /plataforma/man/imagenes/logos/
  terminos      VARCHAR(4000) DEFAULT '',         -- terms text (t_22)
  direccion     VARCHAR(400) DEFAULT '',
  folio_serie   VARCHAR(10) DEFAULT '',           -- folio = serie-number
  folio_actual  INT DEFAULT 0 NOT NULL,           -- last folio number given
  activo        INT DEFAULT 1 NOT NULL
);

-- Users: perfil 1 worker (session.php), perfil 2 admin/finance (session2.php).
-- session.php answers columns 0..5; session2.php 0..5 then the comercio's id, name, logo, phone.
CREATE TABLE usuarios (
  id          INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  id_valet    INT NOT NULL,                     -- 1
  usuario     VARCHAR(100) NOT NULL,            -- 2
  contrasena  VARCHAR(100) NOT NULL,            -- 3
  correo      VARCHAR(200) NOT NULL,            -- 4 (Firebase sign-in)
  nombre      VARCHAR(200) NOT NULL,            -- 5
  perfil      INT NOT NULL,                     -- 1 worker, 2 admin
  pin         VARCHAR(20) NOT NULL,             -- the NIP typed at login
  id_comercio INT,                              -- NULL: has not joined a comercio
  telefono    VARCHAR(20) DEFAULT '',
  token       VARCHAR(400) DEFAULT '',          -- device push token (session Token)
  sesion      INT DEFAULT 0 NOT NULL,           -- 1 logged in (auto25 sets 0)
  activo      INT DEFAULT 1 NOT NULL,
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Staff a car can be assigned to (advisor/mechanic, t_70/t_71/t_73).
CREATE TABLE trabajadores (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  id_valet    INT NOT NULL,
  id_comercio INT NOT NULL,
  nombre      VARCHAR(200) NOT NULL,
  puesto      VARCHAR(100) DEFAULT '',
  activo      INT DEFAULT 1 NOT NULL
);

-- Clients (t_91 0..6, t_94 0..12; régimen/CFDI are catalogue ids).
CREATE TABLE clientes (
  id             BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0 folio
  id_valet       INT NOT NULL,                      -- 1
  id_comercio    INT NOT NULL,                      -- 2
  nombre         VARCHAR(200) NOT NULL,             -- 3
  telefono       VARCHAR(20) DEFAULT '',            -- 4
  ine            VARCHAR(200) DEFAULT '',           -- 5 INE photo file (<Nip>/ine/<file>)
  fecha          TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 6
  tipo           VARCHAR(10) DEFAULT '0',           -- 7 tipoC 0/1/2
  rfc            VARCHAR(20) DEFAULT '',            -- 8
  razon_social   VARCHAR(300) DEFAULT '',           -- 9
  regimen_fiscal VARCHAR(20) DEFAULT '',            -- 10 cat_regimen.id
  uso_cfdi       VARCHAR(20) DEFAULT '',            -- 11 cat_cfdi.id
  cp             VARCHAR(10) DEFAULT '',            -- 12
  activo         INT DEFAULT 1 NOT NULL             -- 13 (t_95 sets 0)
);

-- Cars/orders ("autos"; the id is Conf.UsuPlacas). Quotes are autos with estatus 80.
-- estatus: 0 cancelled, 1 orden, 2 proceso, 3 terminado, 4 entregado, 80 presupuesto.
-- estatus_p (quotes): 1 open, 3 authorized (stays a quote), 2 sent to reception (the
-- dashboard's "Registro": a pre-registered car waiting for Recibir3).
-- Columns 0..27 are the common car row the list endpoints send (28 values), then each list
-- appends its own (folio serie/number, task counts, ...).
CREATE TABLE autos (
  id                 BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_valet           INT NOT NULL,                      -- 1
  id_comercio        INT NOT NULL,                      -- 2
  id_chofer          INT DEFAULT 0,                     -- 3 user who received it
  placas             VARCHAR(40) DEFAULT '',            -- 4
  descripcion        VARCHAR(1000) DEFAULT '',          -- 5
  foto1              VARCHAR(200) DEFAULT '',           -- 6 plate photo file
  foto2              VARCHAR(200) DEFAULT '',           -- 7 video file
  foto3              VARCHAR(200) DEFAULT '',           -- 8
  fecha_registro     TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 9
  estatus            INT DEFAULT 1 NOT NULL,            -- 10
  estatus_p          INT DEFAULT 0 NOT NULL,            -- 11
  id_cliente         BIGINT DEFAULT 0,                  -- 12
  cliente            VARCHAR(200) DEFAULT '',           -- 13 client name
  telefono           VARCHAR(20) DEFAULT '',            -- 14 client phone
  objetos_perdidos   VARCHAR(1000) DEFAULT '',          -- 15 valuables
  foto_auto          VARCHAR(200) DEFAULT '',           -- 16 damage image file
  tarifa             DECIMAL(18,6) DEFAULT 0,           -- 17
  comentarios        VARCHAR(1000) DEFAULT '',          -- 18 delivery comment
  fecha_notificado   VARCHAR(19) DEFAULT '0000-00-00 00:00:00', -- 19
  fecha_entregado    VARCHAR(19) DEFAULT '0000-00-00 00:00:00', -- 20
  token              VARCHAR(400) DEFAULT '',           -- 21 push token for notices
  fecha_entrega      VARCHAR(16) DEFAULT '00/00/0000 00:00',    -- 22 estimated, dd/MM/yyyy HH:mm
  id_trabajador      INT DEFAULT 0,                     -- 23 assigned worker
  link               VARCHAR(1000) DEFAULT '',          -- 24 client link
  motivo_cancelacion VARCHAR(1000) DEFAULT '',          -- 25
  activo             INT DEFAULT 1 NOT NULL,            -- 26
  pago               INT DEFAULT 0 NOT NULL,            -- 27 0/3 none, 1 card, 2 cash
  folio_serie        VARCHAR(10) DEFAULT '',
  folio_num          INT DEFAULT 0,
  clave              VARCHAR(100) DEFAULT '',           -- key of detalle.php?to=
  ine                VARCHAR(200) DEFAULT '',
  cancelado_por      INT DEFAULT 0,
  fecha_cancelacion  TIMESTAMP,
  id_usuario_entrega INT DEFAULT 0
);
CREATE INDEX autos_com ON autos(id_comercio, estatus);

-- Reception checklist (t_37 0..13).
CREATE TABLE checklist (
  id           BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_auto      BIGINT NOT NULL,                   -- 1
  id_valet     INT NOT NULL,                      -- 2
  id_comercio  INT NOT NULL,                      -- 3
  gasolina     VARCHAR(2) DEFAULT '0',            -- 4 0..8
  birlo        VARCHAR(2) DEFAULT '0',            -- 5
  gato         VARCHAR(2) DEFAULT '0',            -- 6
  maneral_gato VARCHAR(2) DEFAULT '0',            -- 7
  llave_ruedas VARCHAR(2) DEFAULT '0',            -- 8
  estuche      VARCHAR(2) DEFAULT '0',            -- 9
  triangulo    VARCHAR(2) DEFAULT '0',            -- 10
  llanta       VARCHAR(2) DEFAULT '0',            -- 11
  extinguidor  VARCHAR(2) DEFAULT '0',            -- 12
  km           VARCHAR(20) DEFAULT '0',           -- 13
  terminos     VARCHAR(2) DEFAULT '1',            -- 14 terms accepted
  concepto     VARCHAR(1000) DEFAULT '',          -- 15 auto26 charge concept
  fecha        TIMESTAMP DEFAULT LOCALTIMESTAMP   -- 16
);

-- Order totals ("pedido", t_3/t_32/t_66/t_75 0..22). One per car.
CREATE TABLE pedidos (
  id               BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_auto          BIGINT NOT NULL,                   -- 1
  id_valet         INT NOT NULL,                      -- 2
  id_comercio      INT NOT NULL,                      -- 3
  fecha            TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 4
  estatus          INT DEFAULT 0 NOT NULL,            -- 5 0 open, 1 quoted, 2 authorized
  subtotal1        DECIMAL(18,6) DEFAULT 0,           -- 6
  descuento        DECIMAL(18,6) DEFAULT 0,           -- 7 discount %
  descuento_total  DECIMAL(18,6) DEFAULT 0,           -- 8 discount $
  subtotal2        DECIMAL(18,6) DEFAULT 0,           -- 9
  iva              DECIMAL(18,6) DEFAULT 0,           -- 10 rate
  iva_total        DECIMAL(18,6) DEFAULT 0,           -- 11
  total            DECIMAL(18,6) DEFAULT 0,           -- 12
  tipo             INT DEFAULT 1 NOT NULL,            -- 13 1 nota, 2 factura
  pagado           INT DEFAULT 0 NOT NULL,            -- 14 t_79
  abonado          DECIMAL(18,6) DEFAULT 0,           -- 15 sum of payments
  diagnostico      INT DEFAULT 0 NOT NULL,            -- 16
  diagnostico_precio DECIMAL(18,6) DEFAULT 0,         -- 17
  fecha_pago       VARCHAR(19) DEFAULT '0000-00-00 00:00:00', -- 18
  validar          INT DEFAULT 0 NOT NULL,            -- 19 signature asked
  firma_enviada    INT DEFAULT 0 NOT NULL,            -- 20
  firma_confirmada INT DEFAULT 0 NOT NULL,            -- 21
  articulos        INT DEFAULT 0 NOT NULL             -- 22 item count
);
CREATE INDEX pedidos_auto ON pedidos(id_auto);

-- Concept lines (t_1 stride 21: 0..20; t_6 also 21..22).
CREATE TABLE conceptos (
  id              BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_valet        INT NOT NULL,                      -- 1
  id_comercio     INT NOT NULL,                      -- 2
  id_auto         BIGINT NOT NULL,                   -- 3
  id_pedido       BIGINT NOT NULL,                   -- 4
  concepto        VARCHAR(300) DEFAULT '',           -- 5
  descripcion     VARCHAR(1000) DEFAULT '',          -- 6
  cantidad        DECIMAL(18,6) DEFAULT 1,           -- 7
  precio          DECIMAL(18,6) DEFAULT 0,           -- 8
  descuento       DECIMAL(18,6) DEFAULT 0,           -- 9 %
  descuento_total DECIMAL(18,6) DEFAULT 0,           -- 10 $
  total           DECIMAL(18,6) DEFAULT 0,           -- 11
  archivo1        VARCHAR(200) DEFAULT '',           -- 12
  archivo2        VARCHAR(200) DEFAULT '',           -- 13
  archivo3        VARCHAR(200) DEFAULT '',           -- 14
  archivo4        VARCHAR(200) DEFAULT '',           -- 15
  clave_unidad    VARCHAR(20) DEFAULT '0',           -- 16 cat_unidades.id
  clave_prodserv  VARCHAR(20) DEFAULT '0',           -- 17 cat_prodserv.id
  estatus         INT DEFAULT 1,                     -- 18 car stage when added
  fecha           TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 19
  listo           INT DEFAULT 0 NOT NULL,            -- 20 done
  id_tipo         VARCHAR(20) DEFAULT '0',           -- 21 tipos_servicio.id
  id_servicio     VARCHAR(20) DEFAULT '0',           -- 22 servicios.id
  activo          INT DEFAULT 1 NOT NULL
);
CREATE INDEX conceptos_auto ON conceptos(id_auto);

-- Worker comments on a concept (t_20/t_21 0..8).
CREATE TABLE comentarios (
  id          BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_auto     BIGINT NOT NULL,                   -- 1
  id_valet    INT NOT NULL,                      -- 2
  id_comercio INT NOT NULL,                      -- 3
  id_pedido   BIGINT NOT NULL,                   -- 4
  id_concepto BIGINT NOT NULL,                   -- 5
  descripcion VARCHAR(2000) DEFAULT '',          -- 6
  estado      INT DEFAULT 0,                     -- 7
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP   -- 8
);

-- Payments ("abonos", t_68 stride 14: 0..13).
CREATE TABLE abonos (
  id             BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_auto        BIGINT NOT NULL,                   -- 1
  id_valet       INT NOT NULL,                      -- 2
  id_comercio    INT NOT NULL,                      -- 3
  id_pedido      BIGINT NOT NULL,                   -- 4
  abono          DECIMAL(18,6) NOT NULL,            -- 5
  resto          DECIMAL(18,6) DEFAULT 0,           -- 6 balance left after it
  descripcion    VARCHAR(1000) DEFAULT '',          -- 7
  clave_fp       VARCHAR(20) DEFAULT '',            -- 8 cat_formas_pago.id
  forma_pago     VARCHAR(200) DEFAULT '',           -- 9 label "clave-descripcion"
  archivo1       VARCHAR(200) DEFAULT '',           -- 10 receipt photo
  clave_unidad   VARCHAR(20) DEFAULT '0',           -- 11
  fecha          TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 12
  clave_prodserv VARCHAR(20) DEFAULT '0'            -- 13
);
CREATE INDEX abonos_auto ON abonos(id_auto);

-- Post-sale reminders (t_100/t_101 stride 9).
CREATE TABLE recordatorios (
  id             BIGINT AUTO_INCREMENT PRIMARY KEY, -- 0
  id_auto        BIGINT NOT NULL,                   -- 1
  id_valet       INT NOT NULL,                      -- 2
  id_comercio    INT NOT NULL,                      -- 3
  descripcion    VARCHAR(1000) DEFAULT '',          -- 4
  fecha          VARCHAR(10) DEFAULT '',            -- 5 dd/MM/yyyy
  estatus        INT DEFAULT 0,                     -- 6 0 pending, 1 sent
  fecha_registro TIMESTAMP DEFAULT LOCALTIMESTAMP,  -- 7
  activo         INT DEFAULT 1 NOT NULL             -- 8
);

-- Pick-up requests of a parked car (auto4: car row + [28] request time).
CREATE TABLE solicitudes (
  id          BIGINT AUTO_INCREMENT PRIMARY KEY,
  id_auto     BIGINT NOT NULL,
  id_valet    INT NOT NULL,
  id_comercio INT NOT NULL,
  id_usuario  INT DEFAULT 0,
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP,
  estatus     INT DEFAULT 0 NOT NULL            -- 0 pending, 1 attended
);

-- Help manuals (t_54 0..7, t_55 0..8).
CREATE TABLE manuales (
  id          INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  nombre      VARCHAR(200) NOT NULL,            -- 1
  descripcion VARCHAR(2000) DEFAULT '',         -- 2
  id_valet    INT DEFAULT 0 NOT NULL,           -- 3 0 = every account
  archivo     VARCHAR(200) NOT NULL,            -- 4 file name (its extension picks the viewer)
  tipo        VARCHAR(2) DEFAULT '2',           -- 5 1 Web, 2 App
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP, -- 6
  activo      INT DEFAULT 1 NOT NULL,           -- 7
  url         VARCHAR(400) DEFAULT ''           -- 8 link opened by the app
);

-- Published app version (t_23: [1]).
CREATE TABLE versiones (
  id      INT AUTO_INCREMENT PRIMARY KEY,       -- 0
  version VARCHAR(40) NOT NULL,                 -- 1
  fecha   TIMESTAMP DEFAULT LOCALTIMESTAMP      -- 2
);

-- Catalogues. SAT units (t_9 stride 5), SAT product/service keys (t_10 stride 4),
-- régimen fiscal (t_89), uso CFDI (t_90), payment forms (t_69): id, clave, descripcion, ...
CREATE TABLE cat_unidades (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  clave       VARCHAR(20) NOT NULL,
  descripcion VARCHAR(200) NOT NULL,
  simbolo     VARCHAR(20) DEFAULT '',
  activo      INT DEFAULT 1 NOT NULL
);
CREATE TABLE cat_prodserv (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  clave       VARCHAR(20) NOT NULL,
  descripcion VARCHAR(200) NOT NULL,
  activo      INT DEFAULT 1 NOT NULL
);
CREATE TABLE cat_regimen (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  clave       VARCHAR(20) NOT NULL,
  descripcion VARCHAR(200) NOT NULL,
  activo      INT DEFAULT 1 NOT NULL
);
CREATE TABLE cat_cfdi (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  clave       VARCHAR(20) NOT NULL,
  descripcion VARCHAR(200) NOT NULL,
  activo      INT DEFAULT 1 NOT NULL
);
CREATE TABLE cat_formas_pago (
  id          INT AUTO_INCREMENT PRIMARY KEY,
  clave       VARCHAR(20) NOT NULL,
  descripcion VARCHAR(200) NOT NULL,
  activo      INT DEFAULT 1 NOT NULL
);

-- The comercio's service types (t_29 stride 7), services (t_30 stride 7) and the price of
-- each type+service pair (t_31: [5]).
CREATE TABLE tipos_servicio (
  id          INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  id_valet    INT NOT NULL,                     -- 1
  id_comercio INT NOT NULL,                     -- 2
  nombre      VARCHAR(200) NOT NULL,            -- 3
  descripcion VARCHAR(400) DEFAULT '',          -- 4
  activo      INT DEFAULT 1 NOT NULL,           -- 5
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP  -- 6
);
CREATE TABLE servicios (
  id          INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  id_valet    INT NOT NULL,                     -- 1
  id_comercio INT NOT NULL,                     -- 2
  nombre      VARCHAR(200) NOT NULL,            -- 3
  descripcion VARCHAR(400) DEFAULT '',          -- 4
  activo      INT DEFAULT 1 NOT NULL,           -- 5
  fecha       TIMESTAMP DEFAULT LOCALTIMESTAMP  -- 6
);
CREATE TABLE precios (
  id          INT AUTO_INCREMENT PRIMARY KEY,   -- 0
  id_valet    INT NOT NULL,                     -- 1
  id_comercio INT NOT NULL,                     -- 2
  id_tipo     INT NOT NULL,                     -- 3
  id_servicio INT NOT NULL,                     -- 4
  precio      DECIMAL(18,6) NOT NULL,           -- 5
  activo      INT DEFAULT 1 NOT NULL            -- 6
);

-- What the backend was asked to send: tipo 'sms' (auto21, ...) or 'push' (t_14, t_15, ...).
CREATE TABLE enviados (
  id      BIGINT AUTO_INCREMENT PRIMARY KEY,
  tipo    VARCHAR(10) NOT NULL,
  destino VARCHAR(400) DEFAULT '',              -- phone number or push token
  texto   VARCHAR(4000) DEFAULT '',
  id_auto BIGINT DEFAULT 0,
  fecha   TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Stored files: uploads under /storage/<ruta>, logos under logos/<file>, manuals under
-- manuales/<file>.
CREATE TABLE archivos (
  ruta   VARCHAR(1000) PRIMARY KEY,
  tipo   VARCHAR(100) DEFAULT 'application/octet-stream',
  datos  BLOB,
  fecha  TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Client error log (log_app.php).
CREATE TABLE log_app (
  id              BIGINT AUTO_INCREMENT PRIMARY KEY,
  idvalet         VARCHAR(20),
  idcomercio      VARCHAR(20),
  idusuario       VARCHAR(20),
  pantalla        VARCHAR(200),
  url             VARCHAR(1000),
  error           VARCHAR(2000),
  mensaje         VARCHAR(2000),
  detalle         VARCHAR(4000),
  http_code       VARCHAR(40),
  dispositivo     VARCHAR(200),
  version_android VARCHAR(40),
  version_app     VARCHAR(40),
  fecha           TIMESTAMP DEFAULT LOCALTIMESTAMP
);

-- Every /app/<name>.php request, for tests to read what the app sent.
CREATE TABLE peticiones (
  id         BIGINT AUTO_INCREMENT PRIMARY KEY,
  endpoint   VARCHAR(100) NOT NULL,
  host       VARCHAR(200),
  parametros VARCHAR(100000),                   -- form/query text, as sent
  fecha      TIMESTAMP DEFAULT LOCALTIMESTAMP
);
