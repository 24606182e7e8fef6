-- Stands in for the shop's backend: the seed rows of the backend stand-in (stubs/server).
-- Only what a person needs to start; every other row is made by the app's own screens.
-- The logo PNG and the manuals' files are made in code (Core.semillaArchivos).

INSERT INTO valets (id, nombre) VALUES (1, 'Taller Demo');

-- One comercio, every feature on (defaults of the schema), tickets 1..6 enabled.
INSERT INTO comercios (id, id_valet, nombre, telefono, codigo, logo, terminos, direccion, folio_serie)
VALUES (1, 1, 'Taller Centro', '5512345678', 'TALLER1', 'logo_taller1.png',
        'Acepto la reparación y los costos del presupuesto. El taller no se hace responsable por objetos no declarados.',
        'Av. Principal 100, Centro', 'A');

-- PIN (NIP) 18: the account's number; the app shows the Reporte row for it and keeps the
-- Presupuesto tile (DashBoardActivity/Menu test the NIP), and photos go under 18/...
INSERT INTO usuarios (id, id_valet, usuario, contrasena, correo, nombre, perfil, pin, id_comercio, telefono)
VALUES (1, 1, 'trabajador', '1234', 'trabajador@taller.example', 'Juan Pérez', 1, '18', 1, '5511111111');
INSERT INTO usuarios (id, id_valet, usuario, contrasena, correo, nombre, perfil, pin, id_comercio, telefono)
VALUES (2, 1, 'admin', '1234', 'admin@taller.example', 'Ana López', 2, '18', 1, '5522222222');
-- A worker who has not joined a comercio yet (joins with the code TALLER1).
INSERT INTO usuarios (id, id_valet, usuario, contrasena, correo, nombre, perfil, pin, id_comercio, telefono)
VALUES (3, 1, 'nuevo', '1234', 'nuevo@taller.example', 'Luis Gómez', 1, '18', NULL, '5533333333');

INSERT INTO trabajadores (id_valet, id_comercio, nombre, puesto) VALUES (1, 1, 'Pedro Ramírez', 'Mecánico');
INSERT INTO trabajadores (id_valet, id_comercio, nombre, puesto) VALUES (1, 1, 'María Torres', 'Asesora');

-- Equal to Global.VERSION_APP (trimmed): no new-version banner.
INSERT INTO versiones (id, version) VALUES (1, '74.89.99');

INSERT INTO manuales (nombre, descripcion, archivo, tipo, url) VALUES
 ('Recepción de vehículos', 'Cómo registrar la llegada de un auto: placas, fotos, daños y cliente.',
  'recepcion.pdf', '2', 'https://app.example/storage/manuales/recepcion.pdf'),
 ('Conceptos y cotización', 'Cómo agregar conceptos, descuentos y enviar la cotización al cliente.',
  'conceptos.png', '2', 'https://app.example/storage/manuales/conceptos.png'),
 ('Portal web del taller', 'Consulta de órdenes y reportes desde el navegador.',
  'portal.pdf', '1', 'https://app.example/storage/manuales/portal.pdf');

-- SAT catalogues (public codes).
INSERT INTO cat_unidades (clave, descripcion, simbolo) VALUES
 ('H87', 'Pieza', 'pza'), ('E48', 'Unidad de servicio', 'serv'), ('ACT', 'Actividad', 'act'),
 ('LTR', 'Litro', 'l'), ('KGM', 'Kilogramo', 'kg'), ('HUR', 'Hora', 'h');
INSERT INTO cat_prodserv (clave, descripcion) VALUES
 ('78181500', 'Servicios de mantenimiento y reparaciones de vehículos'),
 ('78181501', 'Servicios de reparación y mantenimiento de automóviles'),
 ('78181505', 'Servicios de alineación y balanceo'),
 ('78181507', 'Servicios de reparación y mantenimiento de frenos'),
 ('25172500', 'Llantas y cámaras de neumáticos'),
 ('15121501', 'Aceite de motor'),
 ('01010101', 'No existe en el catálogo');
INSERT INTO cat_regimen (clave, descripcion) VALUES
 ('601', 'General de Ley Personas Morales'), ('603', 'Personas Morales con Fines no Lucrativos'),
 ('605', 'Sueldos y Salarios e Ingresos Asimilados a Salarios'), ('606', 'Arrendamiento'),
 ('612', 'Personas Físicas con Actividades Empresariales y Profesionales'),
 ('616', 'Sin obligaciones fiscales'), ('621', 'Incorporación Fiscal'),
 ('626', 'Régimen Simplificado de Confianza');
INSERT INTO cat_cfdi (clave, descripcion) VALUES
 ('G01', 'Adquisición de mercancías'), ('G03', 'Gastos en general'),
 ('I04', 'Equipo de transporte'), ('S01', 'Sin efectos fiscales'), ('CP01', 'Pagos');
INSERT INTO cat_formas_pago (clave, descripcion) VALUES
 ('01', 'Efectivo'), ('02', 'Cheque nominativo'), ('03', 'Transferencia electrónica de fondos'),
 ('04', 'Tarjeta de crédito'), ('28', 'Tarjeta de débito'), ('99', 'Por definir');

-- The comercio's service catalogue and prices.
INSERT INTO tipos_servicio (id, id_valet, id_comercio, nombre, descripcion) VALUES
 (1, 1, 1, 'Sedán', 'Auto compacto o sedán'), (2, 1, 1, 'SUV', 'Camioneta SUV'),
 (3, 1, 1, 'Pickup', 'Camioneta de carga');
INSERT INTO servicios (id, id_valet, id_comercio, nombre, descripcion) VALUES
 (1, 1, 1, 'Cambio de aceite', 'Aceite y filtro'), (2, 1, 1, 'Afinación', 'Bujías, filtros y revisión'),
 (3, 1, 1, 'Frenos', 'Balatas delanteras'), (4, 1, 1, 'Alineación y balanceo', 'Cuatro ruedas');
INSERT INTO precios (id_valet, id_comercio, id_tipo, id_servicio, precio) VALUES
 (1, 1, 1, 1, 650), (1, 1, 1, 2, 1200), (1, 1, 1, 3, 900), (1, 1, 1, 4, 450),
 (1, 1, 2, 1, 850), (1, 1, 2, 2, 1600), (1, 1, 2, 3, 1100), (1, 1, 2, 4, 550),
 (1, 1, 3, 1, 950), (1, 1, 3, 2, 1800), (1, 1, 3, 3, 1300), (1, 1, 3, 4, 600);

-- Identity columns go on after the seeded ids.
ALTER TABLE valets ALTER COLUMN id RESTART WITH 100;
ALTER TABLE comercios ALTER COLUMN id RESTART WITH 100;
ALTER TABLE usuarios ALTER COLUMN id RESTART WITH 100;
ALTER TABLE versiones ALTER COLUMN id RESTART WITH 100;
ALTER TABLE tipos_servicio ALTER COLUMN id RESTART WITH 100;
ALTER TABLE servicios ALTER COLUMN id RESTART WITH 100;
