-- Base de datos de sustitución de un sitio Joomla con Falang (el sitio no se
-- reconstruye): sólo las tablas y columnas que usan BDJoomla y XQuery, con el
-- prefijo 'jos', y unas pocas filas de prueba. La carga stubs/bd-joomla.sh.
DROP DATABASE IF EXISTS joomla;
CREATE DATABASE joomla DEFAULT CHARACTER SET utf8mb4;
USE joomla;

CREATE TABLE jos_languages (
    lang_id INT PRIMARY KEY,
    lang_code VARCHAR(7) NOT NULL,
    published TINYINT NOT NULL DEFAULT 0
);
INSERT INTO jos_languages VALUES (1, 'es-ES', 1), (2, 'en-GB', 1), (3, 'fr-FR', 0);

CREATE TABLE jos_content (
    id INT PRIMARY KEY,
    title VARCHAR(255) NOT NULL,
    introtext MEDIUMTEXT NOT NULL,
    `fulltext` MEDIUMTEXT NOT NULL
);
INSERT INTO jos_content VALUES
    (1, 'Bienvenidos', '<p>Texto de <b>bienvenida <i>para todos</i></b> los visitantes.<br>Gracias & hasta pronto.</p>', ''),
    (2, 'Historia', '<p>Introducción</p>', '<p>La historia de la región & más</p>'),
    (3, 'Noticias', 'Hola <b>mundo</b> y más', '');

CREATE TABLE jos_menu (
    id INT PRIMARY KEY,
    title VARCHAR(255) NOT NULL
);
INSERT INTO jos_menu VALUES (1, 'Inicio'), (2, 'Contacto');

CREATE TABLE jos_categories (
    id INT PRIMARY KEY,
    title VARCHAR(255) NOT NULL,
    description MEDIUMTEXT NOT NULL
);
INSERT INTO jos_categories VALUES (1, 'General', 'Artículos generales & avisos');

CREATE TABLE jos_falang_tableinfo (
    id INT PRIMARY KEY,
    joomlatablename VARCHAR(100) NOT NULL,
    tablepkID VARCHAR(100) NOT NULL
);
INSERT INTO jos_falang_tableinfo VALUES (1, 'content', 'id'), (2, 'menu', 'id'), (3, 'categories', 'id');

CREATE TABLE jos_falang_content (
    id INT PRIMARY KEY,
    language_id INT NOT NULL,
    reference_id INT NOT NULL,
    reference_table VARCHAR(100) NOT NULL,
    reference_field VARCHAR(100) NOT NULL,
    value MEDIUMTEXT NOT NULL,
    original_value VARCHAR(255),
    modified DATETIME,
    modified_by INT,
    published TINYINT NOT NULL DEFAULT 0
);
-- 'nuevo': copia sin traducir (published=0, value igual al original).
-- 'modificado': original_value ya no es el MD5 del original.
INSERT INTO jos_falang_content VALUES
    (1, 2, 1, 'content', 'title', 'Bienvenidos', MD5('Bienvenidos'), '2026-01-10 10:00:00', 42, 0),
    (2, 2, 1, 'content', 'introtext', (SELECT introtext FROM jos_content WHERE id = 1),
        (SELECT MD5(introtext) FROM jos_content WHERE id = 1), '2026-01-10 10:00:00', 42, 0),
    (3, 2, 2, 'content', 'fulltext', '<p>La historia de la región & más</p>',
        MD5('<p>La historia de la región & más</p>'), '2026-01-10 10:00:00', 42, 0),
    (4, 2, 1, 'menu', 'title', 'Inicio', MD5('Inicio'), '2026-01-10 10:00:00', 42, 0),
    (5, 2, 1, 'categories', 'description', 'Artículos generales & avisos',
        MD5('Artículos generales & avisos'), '2026-01-10 10:00:00', 42, 0),
    (6, 2, 2, 'content', 'title', 'History', MD5('Historia antigua'), '2026-01-11 10:00:00', 42, 1),
    (7, 2, 3, 'content', 'introtext', 'Hello <b>world</b>', MD5('Hola mundo'), '2026-01-11 10:00:00', 42, 1),
    (8, 2, 2, 'menu', 'title', 'Contact', MD5('Contacto'), '2026-01-11 10:00:00', 42, 1),
    (9, 3, 1, 'content', 'title', 'Bienvenidos', MD5('Bienvenidos'), '2026-01-10 10:00:00', 42, 0);
