// Stand-in for the sites the app reads (see StandInWeb): every page is rendered, in the markup that
// the app's parsers read, from the catalogue (stubs/server/data/catalogue.json); searches filter it by
// keyword and lists page for real. The config server answers the JSON file that -Dstandin.config
// names (default data/config.json); the IP-country services answer from the catalogue's
// address-to-country table; a host named in -Dstandin.down answers 503. On the sites that embed
// players (anime47, ani4u, anivn, phimhoathinh, animetvn) even-numbered episodes are hosted on
// Fembed or ok.ru, odd ones play from the site itself; every host serves /media/<slug>/... files.
package xyz.bralenix.animetv.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.URI
import java.net.URLDecoder

object StandInSites {
    class Category(val slug: String, val title: String, val group: String)
    class Anime(val slug: String, val title: String, val year: Int, val categories: List<String>, val description: String,
                val score: String, val single: Boolean, val episodes: Int, val total: String, val minutes: Int)
    class News(val id: Int, val title: String, val description: String, val views: Int, val thumbnail: String,
               val content: String, val published_at: String)
    class Catalogue(val countries: Map<String, String>, val categories: List<Category>, val anime: List<Anime>, val news: List<News>)

    private val data: File get() = File(System.getProperty("standin.data", "stubs/server/data"))
    val catalogue: Catalogue by lazy { Gson().fromJson(File(data, "catalogue.json").readText(), Catalogue::class.java) }

    private const val AH = "http://animehay.tv"
    private const val PAGE_SIZE = 10

    fun answer(host: String, method: String, uri: URI, body: String, remote: String): StandInWeb.Reply {
        if ((System.getProperty("standin.down") ?: "").split(",").contains(host)) {
            return StandInWeb.Reply(503, "down".toByteArray(), "text/plain")
        }
        val query = params(uri.rawQuery)
        val path = uri.rawPath
        // Any host, the IP services included, answers every /images/ path with a generated 64x90
        // PNG of one colour, picked from the path's hash, and never with a 404. The real sites
        // serve stored pictures.
        if (path.startsWith("/images/")) return StandInWeb.Reply(body = png(path), contentType = "image/png")
        // The video is built, not stored. Its moov box holds only mvhd and a tkhd, with no media
        // or sample tables, and its mdat is zeros sized at 1 KB per second. A 24-minute anime
        // therefore declares 1,440,000 ms and carries 1,474,560 zero bytes, but no frames of the
        // kind a real video host streams.
        if (path.startsWith("/media/")) return find(path.removePrefix("/media/").substringBefore("/"))
            ?.let { StandInWeb.Reply(body = mp4(it.minutes * 60_000L), contentType = "video/mp4") } ?: notFound(path)
        return when (host) {
            "app-config.example" -> json(File(System.getProperty("standin.config") ?: File(data, "config.json").path).readText())
            "ip-api.com" -> json("""{"status":"success","countryCode":"${country(remote)}"}""")
            "api.myip.com" -> json("""{"ip":"$remote","cc":"${country(remote)}"}""")
            "ip.seeip.org" -> json("""{"ip":"$remote","country_code":"${country(remote)}"}""")
            "tinanime.com" -> news(query["page"]?.toIntOrNull() ?: 1)
            "animehay.tv" -> animeHay(path, query)
            "bomtantv.com" -> bomtan(path, query, params(body))
            "vuighe.net" -> vuighe(path, query)
            "animetvn.tv" -> animetvn(URLDecoder.decode(path, "UTF-8"), query)
            "anime47.com" -> anime47(path, query)
            "hoathinh247.com" -> hoathinh(URLDecoder.decode(path, "UTF-8"), params(body))
            "m.anivn.com" -> anivn(path, query)
            "animevsub.tv", "animevsub.xyz" -> animeVsub(URLDecoder.decode(path, "UTF-8"), params(body))
            "m.ani4u.org" -> ani4u(path, query)
            "phimhoathinh.biz" -> phimHoatHinh(path, params(body))
            "www.fembed.com" -> fembed(path)
            "ok.ru" -> okRu(path)
            else -> notFound(host + path)
        }
    }

    private fun country(remote: String) = catalogue.countries[remote] ?: ""

    // ---- the news service: pages of 10, newest first
    private fun news(page: Int): StandInWeb.Reply {
        val items = catalogue.news.sortedByDescending { it.published_at }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        val root = JsonObject()
        root.add("data", Gson().toJsonTree(items))
        root.addProperty("page", page)
        return json(root.toString())
    }

    // ---- animehay.tv
    private fun animeHay(path: String, query: Map<String, String>): StandInWeb.Reply {
        val page = query["page"]?.toIntOrNull() ?: 1
        val all = catalogue.anime
        return when {
            path == "/phim-moi-cap-nhap" -> html(ahMenu() + ahCards(all, "$AH$path", page))
            path == "/phim-bo" -> html(ahCards(all.filter { !it.single }, "$AH$path", page))
            path == "/phim-le" -> html(ahCards(all.filter { it.single }, "$AH$path", page))
            path.startsWith("/the-loai/") -> {
                val slug = path.removePrefix("/the-loai/")
                html(ahCards(all.filter { it.categories.contains(slug) }, "$AH$path", page))
            }
            path == "/tim-kiem" -> {
                html(ahCards(matching(all, query["q"]), "$AH$path?q=${query["q"]}", page))
            }
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/"))?.let { html(ahDetail(it)) } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").split("/")
                val anime = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html(ahEpisodeList(anime))
                else html("""<html><body><div id="player"></div><script rel="nofollow" src="$AH/player/${anime.slug}/${parts[1].removePrefix("tap-")}.js"></script></body></html>""")
            }
            path.startsWith("/player/") -> {
                val parts = path.removePrefix("/player/").removeSuffix(".js").split("/")
                val media = "$AH/media/${parts[0]}/${parts[1]}"
                StandInWeb.Reply(body = """var sources = {"z360":"$media/360.mp4","z480":"","z720":"$media/720.mp4","z1080":""};""".toByteArray(),
                    contentType = "application/javascript")
            }
            else -> notFound(path)
        }
    }

    // ---- vuighe.net: a JSON API (/api/v2) and html pages
    private fun vuighe(path: String, query: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val offset = query["offset"]?.toIntOrNull() ?: 0
        return when {
            path == "/api/v2/films" -> {
                val genre = query["genre"]
                vgFilms(all.filter { genre == null || it.categories.contains(genre) }.drop(offset).take(limit))
            }
            path == "/api/v2/search" -> {
                vgFilms(matching(all, query["q"]).take(limit))
            }
            path.startsWith("/api/v2/films/") -> {
                val parts = path.removePrefix("/api/v2/films/").split("/")
                val anime = all.getOrNull((parts[0].toIntOrNull() ?: 0) - 1) ?: return notFound(path)
                if (parts.size == 2) {
                    val episodes = Gson().toJsonTree((1..anime.episodes).map {
                        mapOf("id" to "${parts[0]}-$it", "name" to (if (anime.single) "Full" else "$it"),
                            "full_name" to "Tập $it", "link" to "/${anime.slug}/tap-$it")
                    })
                    json(JsonObject().apply { add("data", episodes) }.toString())
                } else {
                    val number = parts[2].substringAfter("-")
                    val media = "http://vuighe.net/media/${anime.slug}/$number"
                    json("""{"sources":{"fb":[{"src":"$media/360.mp4","quality":"360p"},{"src":"$media/720.mp4","quality":"720p"}],"pt":[{"src":"$media/1080.mp4","quality":"1080p"}]}}""")
                }
            }
            path == "/anime/" || path == "/anime" -> html("""<html><body><a class="genre-item" href="/anime">Tất cả</a>""" +
                catalogue.categories.filter { it.group == "Thể loại" }.joinToString("") { """<a class="genre-item" href="/the-loai/${it.slug}">${it.title}</a>""" } +
                "</body></html>")
            path == "/bang-xep-hang" -> html("<html><body>" + all.sortedByDescending { it.score.toDouble() }.take(10).joinToString("") {
                val update = if (it.single) "tập ${it.minutes} phút" else "tập ${it.episodes}/${it.total}"
                """<div class="tray-item"><a href="/${it.slug}"><img class="tray-item-thumbnail" data-src="http://vuighe.net/images/${it.slug}.png">""" +
                    """<div class="tray-item-title">${it.title}</div><div class="tray-film-update">$update</div></a></div>"""
            } + "</body></html>")
            else -> find(path.trim('/').substringBefore("/"))?.let { html(vgDetail(it)) } ?: notFound(path)
        }
    }

    private fun vgFilms(list: List<Anime>): StandInWeb.Reply {
        val films = list.map { a ->
            mapOf("id" to "${number(a)}", "name" to a.title, "description" to a.description,
                "thumbnail" to "http://vuighe.net/images/${a.slug}.png", "is_movie" to a.single,
                "time" to (if (a.single) "${a.minutes} phút" else "${a.total} tập"), "views" to "${a.episodes * 1000}",
                "slug" to a.slug, "upcoming" to false,
                "genres" to mapOf("data" to a.categories.mapNotNull { slug -> catalogue.categories.firstOrNull { it.slug == slug } }
                    .map { mapOf("slug" to it.slug, "name" to it.title) }),
                "meta" to mapOf("max_episode_name" to a.episodes))
        }
        return json(JsonObject().apply { add("data", Gson().toJsonTree(films)) }.toString())
    }

    private fun vgDetail(a: Anime): String {
        val genres = a.categories.mapNotNull { slug -> catalogue.categories.firstOrNull { it.slug == slug } }
            .joinToString("") { """<a href="/the-loai/${it.slug}">${it.title}</a>""" }
        return """<html><head><meta itemprop="image" content="http://vuighe.net/images/${a.slug}.png"></head><body>
            <div class="container" data-id="${number(a)}" data-episode-max="${a.episodes}" data-name="${a.title}" data-type="${if (a.single) 1 else 2}">
            <div class="film-info-description">${a.description}</div><div class="film-info-genre">$genres</div></div></body></html>"""
    }

    // ---- animetvn.tv
    private const val TVN = "http://animetvn.tv"

    private fun animetvn(path: String, query: Map<String, String>): StandInWeb.Reply {
        val page = query["page"]?.toIntOrNull() ?: 1
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(tvnMenu() + tvnCards(all, "$TVN/", page))
            path.startsWith("/the-loai/") -> {
                val slug = path.removePrefix("/the-loai/").removeSuffix(".html")
                html(tvnCards(all.filter { it.categories.contains(slug) }, "$TVN$path", page))
            }
            path.startsWith("/tim-kiem/") -> {
                html(tvnCards(matching(all, path.removePrefix("/tim-kiem/").removeSuffix(".html")), "$TVN$path", page))
            }
            path == "/bang-xep-hang.html" -> html("""<ul class="rank-film-list">""" + all.sortedByDescending { it.episodes * 1000 + it.score.toDouble() }.take(10).joinToString("") {
                val time = if (it.single) "${it.minutes} phút" else "${it.episodes}/${it.total}"
                """<li class="item"><a href="$TVN/phim/${it.slug}.html"><img class="thumb" src="$TVN/images/${it.slug}.png"><h3 class="title">${it.title}</h3></a>""" +
                    """<div class="viewed"><span>Lượt xem:</span> ${it.episodes * 1000}</div><div class="film_deatail"><span>Nội dung:</span> ${it.description}</div>""" +
                    """<div class="time"><span>Thời lượng:</span> $time</div></li>"""
            } + "</ul>")
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))?.let { html(tvnDetail(it)) } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").removeSuffix(".html").split("/")
                val anime = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html("""<ul class="listep"><li>""" + (1..anime.episodes).joinToString("") {
                    """<a href="$TVN/xem-phim/${anime.slug}/tap-$it.html">${"%02d".format(it)}</a>"""
                } + "</li></ul>")
                else {
                    val number = parts[1].removePrefix("tap-").toInt()
                    val media = "$TVN/media/${anime.slug}/$number"
                    if (number % 2 == 0) html("""<div class="players"><iframe allow="autoplay" src="//ok.ru/videoembed/${anime.slug}_$number"></iframe></div>""")
                    else html("""<div class="players"></div><script>var sources = [{"file":"$media/480.mp4","label":"480p"},{"file":"$media/720.mp4","label":"720p"}];</script>""")
                }
            }
            else -> notFound(path)
        }
    }

    private fun tvnMenu(): String {
        val genres = catalogue.categories.filter { it.group == "Thể loại" }
            .joinToString("") { """<div class="col-xs-12"><a href="$TVN/the-loai/${it.slug}.html">${it.title}</a></div>""" }
        return """<ul class="dropdown-menu"></ul><ul class="dropdown-menu"></ul><ul class="dropdown-menu">$genres</ul>"""
    }

    private fun tvnCards(list: List<Anime>, base: String, page: Int): String {
        val cards = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("") {
            val time = episodeText(it)
            """<div class="film_item"><a href="$TVN/phim/${it.slug}.html"><img src="$TVN/images/${it.slug}.png"></a>""" +
                """<div class="tooltip_title">${it.title}</div><div class="mode"><span class="viewed">${it.episodes * 1000}</span>""" +
                """<span class="year">HD ${it.year}</span><span class="time">Tập $time</span></div></div>"""
        }
        val next = if (page * PAGE_SIZE < list.size) """<a rel="next" href="$base?page=${page + 1}">Sau</a>""" else ""
        return """<div class="film-list">$cards</div>$next"""
    }

    private fun tvnDetail(a: Anime): String {
        val genres = genres(a)
            .joinToString("") { """<a href="$TVN/the-loai/${it.slug}.html">${it.title}</a>""" }
        return """<div class="_info_wrap"><ul class="more-info"><li class="has-color"><i class="fa-list"></i>$genres</li></ul>""" +
            """<span class="rating-text">${a.score}</span><span class="count-rating-num">${a.episodes * 17}</span>""" +
            """<div class="content">${a.description}</div><a class="play-now" href="$TVN/xem-phim/${a.slug}.html">Xem</a></div>"""
    }

    // ---- bomtantv.com
    private const val BT = "http://bomtantv.com"

    private fun bomtan(path: String, query: Map<String, String>, form: Map<String, String>): StandInWeb.Reply {
        val page = query["page"]?.toIntOrNull() ?: 1
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(btMenu())
            path == "/danh-sach/phim-moi.html" -> html(btCards(all, "$BT$path", page))
            path == "/danh-sach/phim-bo.html" -> html(btCards(all.filter { !it.single }, "$BT$path", page))
            path.startsWith("/the-loai/") -> {
                val slug = path.removePrefix("/the-loai/").removeSuffix(".html")
                html(btCards(all.filter { it.categories.contains(slug) }, "$BT$path", page))
            }
            path.startsWith("/tim-kiem/") -> {
                val keyword = URLDecoder.decode(path.removePrefix("/tim-kiem/").removeSuffix(".html"), "UTF-8").lowercase()
                html(btCards(all.filter { keyword.isNotEmpty() && it.title.lowercase().replace(" ", "-").contains(keyword) }, "$BT$path", page))
            }
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))?.let { html(btDetail(it)) } ?: notFound(path)
            path.startsWith("/xem-phim/") -> find(path.removePrefix("/xem-phim/").removeSuffix(".html"))?.let { a ->
                html((1..a.episodes).joinToString("") {
                    """<a class="btn-chapter" data-id="$it" href="$BT/xem-phim/${a.slug}/tap-$it.html">${if (a.single) "Full" else it}</a>"""
                })
            } ?: notFound(path)
            path == "/ajax/player" -> {
                // the player of episode "ep" of the anime whose number is "id"
                val anime = all.getOrNull((form["id"]?.toIntOrNull() ?: 0) - 1) ?: return notFound("anime ${form["id"]}")
                val media = "$BT/media/${anime.slug}/${form["ep"]}"
                val sources = java.util.Base64.getEncoder().encodeToString("""[{"file":"$media/480.mp4","label":"480p"}]""".toByteArray())
                html("""<iframe src="$BT/embed?sources=$sources&autoplay=1"></iframe><script>var playlist = [{file:"$media/720.mp4",label:"720p",type:"mp4"}];</script>""")
            }
            else -> notFound(path)
        }
    }

    private fun btMenu(): String {
        val menus = catalogue.categories.groupBy { it.group }.entries.joinToString("") { (group, cats) ->
            """<li class="menu-item-has-children"><a>$group</a><ul class="sub-menu">""" +
                cats.joinToString("") { """<li><a href="$BT/the-loai/${it.slug}.html">${it.title}</a></li>""" } + "</ul></li>"
        }
        return """<html><body><ul class="menu"><li class="menu-item-has-children"><a>Trang chủ</a><ul class="sub-menu"></ul></li>$menus</ul></body></html>"""
    }

    private fun btCards(list: List<Anime>, base: String, page: Int): String {
        val pages = Math.max(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val cards = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("") {
            val chapter = if (it.single) "" else """<span class="icon-chapter">Tập ${it.episodes}</span>"""
            """<div class="article-col"><article id="post-${number(it)}"><a href="$BT/phim/${it.slug}.html" title="${it.title}">""" +
                """<img src="/images/${it.slug}.png">$chapter</a></article></div>"""
        }
        val numbers = (1..pages).joinToString("") {
            if (it == page) """<span class="page-numbers current">$it</span>""" else """<a class="page-numbers" href="$base?page=$it">$it</a>"""
        }
        return """<html><body>$cards<div id="navigation">$numbers</div></body></html>"""
    }

    private fun btDetail(a: Anime): String {
        val genres = genres(a)
            .joinToString(" ") { """<a href="$BT/the-loai/${it.slug}.html">${it.title}</a>""" }
        return """<html><body><article class="single-post-col">
            <div class="single-post-meta"><span>Tập ${a.episodes}/${a.total}</span> $genres <a href="$BT/phim-nam/${a.year}.html">${a.year}</a>
              <span property="ratingValue">${a.score}</span><span property="ratingCount">${a.episodes * 17}</span></div>
            <section class="article-content"><span>Nội dung:</span> ${a.description}</section>
            <div class="article-btn"><a class="btn-danger" href="$BT/xem-phim/${a.slug}.html">Xem phim</a></div>
            </article></body></html>"""
    }

    // ---- anime47.com: lists, detail, episodes; episode pages embed their players in escaped script
    private const val A47 = "https://anime47.com"

    private fun anime47(path: String, query: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(a47List(all))
            path.startsWith("/the-loai/") -> html(a47List(all.filter { it.categories.contains(path.removePrefix("/the-loai/").trim('/')) }))
            path.startsWith("/tim-nang-cao/") -> html(a47List(matching(all, query["keyword"])))
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").substringBefore("/"))?.let { a ->
                val genres = genres(a).joinToString(" ") { """<a href="./the-loai/${it.slug}/">${it.title}</a>""" }
                html("""<html><body><div class="movie-l-img"><img src="$A47/images/${a.slug}.png"></div>
                    <div class="movie-meta-info"><a href="./tim-nang-cao/?nam=${a.year}">${a.year}</a> $genres</div>
                    <dl><dd class="imdb">${episodeText(a)}</dd></dl><a id="btn-film-watch" href="./xem-phim/${a.slug}/">Xem</a>
                    <div class="news-article">${a.description}</div><div class="CSSTableGenerator"><table><tr><td>#</td><td>Phần</td></tr>
                    <tr><td>1</td><td><a href="/phim/${a.slug}/">${a.title}</a></td></tr></table></div></body></html>""")
            } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").trim('/').split("/")
                val a = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html("""<div data-type="watch"><div class="episodes">""" +
                    (1..a.episodes).joinToString("") { """<a href="$A47/xem-phim/${a.slug}/tap-${"%02d".format(it)}/">${"%02d".format(it)}</a>""" } + "</div></div>")
                else {
                    val number = parts[1].removePrefix("tap-").toInt()
                    val media = "$A47/media/${a.slug}/$number"
                    if (number % 2 == 0) html("""<script>var player = "<iframe src=\"https://www.fembed.com/v/${a.slug}_$number\" allowfullscreen></iframe>";</script>""")
                    else html("""<script>var player = "<iframe id=\"player\" src=\"$A47/instant-bundle?url=${java.net.URLEncoder.encode("$media/720.mp4", "UTF-8")}\"></iframe>";</script>""" + "\n" +
                        """<script>var script = "<script type=\"text/javascript\">var sources = [{file:\"//anime47.com/media/${a.slug}/$number/360.mp4\",label:\"360p\"}];</script>";</script>""")
                }
            }
            else -> notFound(path)
        }
    }

    private fun a47List(list: List<Anime>) = """<html><body><ul id="movie-last-movie">""" + list.joinToString("") {
        """<li><a href="./phim/${it.slug}/"><div class="public-film-item-thumb" style="background-image: url('$A47/images/${it.slug}.png')"></div>""" +
            """<div class="movie-title-1">${it.title}</div><span class="ribbon">${episodeText(it)}</span><span class="viewed-right">${it.score}</span></a></li>"""
    } + "</ul></body></html>"

    // ---- hoathinh247.com: the player answers only when the form carries the config's key pair
    private const val HH = "https://hoathinh247.com"

    private fun hoathinh(path: String, form: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(hhList(all))
            path.startsWith("/tim-kiem/") -> html(hhList(matching(all, path.removePrefix("/tim-kiem/").removeSuffix(".html").replace("-", " "))))
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))
                ?.let { html("""<a class="watch_button_more" href="$HH/xem-phim/${it.slug}.html">Xem phim</a>""") } ?: notFound(path)
            path.startsWith("/xem-phim/") -> find(path.removePrefix("/xem-phim/").removeSuffix(".html"))?.let { a ->
                html("""<ul class="list-episode">""" + (1..a.episodes).joinToString("") {
                    """<li class="episode"><a href="$HH/xem-phim/${a.slug}/tap-$it-${number(a)}.$it.html">${episodeTitle(a, it)}</a></li>"""
                } + "</ul>")
            } ?: notFound(path)
            path == "/ajax/player" -> {
                val config = Gson().fromJson(File(System.getProperty("standin.config") ?: File(data, "config.json").path).readText(), JsonObject::class.java)
                val key = config.get("hh_key")?.asString
                if (key == null || form[key] != config.get("hh_value")?.asString) return StandInWeb.Reply(403, "forbidden".toByteArray(), "text/plain")
                val a = catalogue.anime.getOrNull((form["id"]?.toIntOrNull() ?: 0) - 1) ?: return notFound("anime ${form["id"]}")
                html("""<script>var sources = [{file:"$HH/media/${a.slug}/${form["ep"]}/720.mp4",label:"720p",type:"mp4",kind:"video"}];</script>""")
            }
            path == "/ajax/movie_update_view" -> html("1")
            else -> notFound(path)
        }
    }

    private fun hhList(list: List<Anime>) = "<ul>" + list.joinToString("") {
        val episodes = if (it.single) "" else """<span class="mli-eps">Tập <i>${it.episodes}</i></span>"""
        """<li class="TPostMv"><a href="$HH/phim/${it.slug}.html"><h2 class="Title">${it.title}</h2><span class="Date">${it.year}</span>$episodes</a></li>"""
    } + "</ul>"

    // ---- m.anivn.com
    private const val AVN = "http://m.anivn.com"

    private fun anivn(path: String, query: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(avnLinks(all))
            path == "/search_complete.php" -> html(avnLinks(matching(all, query["q"]).take(query["limit"]?.toIntOrNull() ?: 20)))
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))?.let { a ->
                html("""<a class="xemanime" href="$AVN/xem-phim/${a.slug}.html">Xem</a><p class="sotap_anime">${if (a.single) "Full" else "Tập ${episodeText(a)}"}</p>""" +
                    """<a href="$AVN/year/${a.year}">${a.year}</a>""")
            } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").removeSuffix(".html").split("/")
                val a = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html("""<span class="episodelist">""" + (1..a.episodes).joinToString("") {
                    """<a class="ep" href="$AVN/xem-phim/${a.slug}/tap-$it.html">${"%02d".format(it)}</a>"""
                } + "</span>")
                else {
                    val number = parts[1].removePrefix("tap-").toInt()
                    if (number % 2 == 0) html("""<div id="mobileplayer"><iframe src="https://www.fembed.com/v/${a.slug}_$number"></iframe></div>""")
                    else html("""<div id="mobileplayer"><script>var sources = [{"file":"//m.anivn.com/media/${a.slug}/$number/480.mp4","label":"480p"}];</script></div>""")
                }
            }
            else -> notFound(path)
        }
    }

    private fun avnLinks(list: List<Anime>) = list.joinToString("") { """<a href="$AVN/phim/${it.slug}.html" title="${it.title}">${it.title}</a>""" }

    // ---- animevsub.tv (pages and the player ajax) and animevsub.xyz (its file api)
    private const val VSUB = "http://animevsub.tv"

    private fun animeVsub(path: String, form: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(vsubList(all))
            path.startsWith("/tim-kiem/") -> html(vsubList(matching(all, path.removePrefix("/tim-kiem/").substringBefore("/trang-"))))
            path.startsWith("/phim/") -> {
                val parts = path.removePrefix("/phim/").trim('/').split("/")
                val a = find(parts[0].substringBeforeLast("-a")) ?: return notFound(path)
                val base = "$VSUB/phim/${parts[0]}"
                if (parts.size == 1) html("""<p class="Info"><span class="Date"><a href="$VSUB/nam/${a.year}">${a.year}</a></span>""" +
                    """<span class="Time">${if (a.single) "${a.minutes} phút" else episodeText(a)}</span></p><a class="watch_button_more" href="$base/xem-phim.html">Xem</a>""")
                else html("<ul>" + (1..a.episodes).joinToString("") {
                    """<li class="episode"><a href="$base/tap-$it.html" data-id="${number(a) * 1000 + it}" data-hash="${a.slug}_$it">${episodeTitle(a, it)}</a></li>"""
                } + "</ul>")
            }
            path == "/ajax/player" && form.containsKey("episodeId") -> {
                val id = form["episodeId"]!!.toInt()
                val a = all.getOrNull(id / 1000 - 1) ?: return notFound("episode $id")
                json(JsonObject().apply { addProperty("html", """<a data-href="${a.slug}_${id % 1000}">Server</a>""") }.toString())
            }
            path == "/ajax/player" && form["play"] == "embed" -> json("""{"link":"https://animevsub.xyz/v/${form["link"]}"}""")
            path == "/ajax/player" -> {
                val file = "$VSUB/media/${form["link"]!!.replace('_', '/')}/720.mp4"
                json("""{"playTech":"api","link":[{"file":"$file","label":"720p"}]}""")
            }
            path.startsWith("/api/source/") -> json("""{"data":[{"file":"/media/${path.removePrefix("/api/source/").replace('_', '/')}/480.mp4","label":"480p"}]}""")
            else -> notFound(path)
        }
    }

    private fun vsubList(list: List<Anime>) = list.joinToString("") {
        """<div class="ss-info"><a class="ss-title" href="$VSUB/phim/${it.slug}-a${number(it)}/">${it.title}</a></div>"""
    }

    // ---- m.ani4u.org: titles carry the year and the subtitle kind, as the site writes them
    private const val A4U = "http://m.ani4u.org"

    private fun ani4u(path: String, query: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(if (query.containsKey("s")) a4uList(matching(all, query["s"])) else a4uList(all))
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))?.let { a ->
                html("""<div class="xem-phim-info"><a href="$A4U/xem-phim/${a.slug}.html">Xem phim</a></div>""" +
                    """<p class="meta_dd">Năm: <a href="$A4U/nam/${a.year}">Năm ${a.year}</a></p>""")
            } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").removeSuffix(".html").split("/")
                val a = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html((1..a.episodes).joinToString("") { """<a class="ep" href="$A4U/xem-phim/${a.slug}/tap-$it.html">Tập $it</a>""" })
                else {
                    val number = parts[1].removePrefix("tap-").toInt()
                    val player = if (number % 2 == 0) "https://www.fembed.com/v/${a.slug}_$number"
                        else "$A4U/instant-bundle?url=" + java.net.URLEncoder.encode("$A4U/media/${a.slug}/$number/720.mp4", "UTF-8") + "&autoplay=1"
                    html("""<div id="mediaplayer"><iframe src="$player"></iframe></div>""")
                }
            }
            else -> notFound(path)
        }
    }

    private fun a4uList(list: List<Anime>) = list.joinToString("") {
        """<div class="item-anime"><a href="$A4U/phim/${it.slug}.html"><div class="tieude-ani">${it.title} (${it.year}) [Vietsub]</div></a>""" +
            """<div class="imdb-anime">Tập ${episodeText(it)}</div></div>"""
    }

    // ---- phimhoathinh.biz: suggest-search JSON, pages, and the player's /function.php
    private const val MHH = "http://phimhoathinh.biz"

    private fun phimHoatHinh(path: String, form: Map<String, String>): StandInWeb.Reply {
        val all = catalogue.anime
        return when {
            path == "/" || path == "" -> html(mhhCards(all))
            path == "/ajax/suggest_search" -> json(JsonObject().apply { addProperty("content", mhhCards(matching(all, form["keyword"]))) }.toString())
            path.startsWith("/phim/") -> find(path.removePrefix("/phim/").removeSuffix(".html"))?.let { a ->
                html("""<div class="mvici-right"><p>Thể loại: ${genres(a).joinToString { it.title }}</p><p>Năm: ${a.year}</p></div>""" +
                    """<div class="mvic-btn"><a href="$MHH/xem-phim/${a.slug}.html">Xem phim</a></div>""")
            } ?: notFound(path)
            path.startsWith("/xem-phim/") -> {
                val parts = path.removePrefix("/xem-phim/").removeSuffix(".html").split("/")
                val a = find(parts[0]) ?: return notFound(path)
                if (parts.size == 1) html("""<div class="les-content">""" + (1..a.episodes).joinToString("") {
                    """<a href="$MHH/xem-phim/${a.slug}/tap-$it.html">${episodeTitle(a, it)}</a>"""
                } + "</div>")
                else html("""<script>get_player("${a.slug}/${parts[1].removePrefix("tap-")}","","","","$MHH/images/${a.slug}.png","mp4",${number(a)},${parts[1].removePrefix("tap-")})</script>""")
            }
            path == "/function.php" -> {
                val a = all.getOrNull((form["id"]?.toIntOrNull() ?: 0) - 1) ?: return notFound("anime ${form["id"]}")
                val episode = form["filmid"]!!.toInt()
                if (episode % 2 == 0) html("""<iframe src="https://www.fembed.com/v/${a.slug}_$episode" frameborder="0"></iframe>""")
                else html("""<script>var sources = [{file:"$MHH/media/${a.slug}/$episode/fb-720.mp4",label:"720p",type:"mp4"}];</script>""")
            }
            else -> notFound(path)
        }
    }

    private fun mhhCards(list: List<Anime>) = list.joinToString("") {
        """<div class="ss-info"><a href="$MHH/phim/${it.slug}.html">${it.title}</a><p>Tập ${episodeText(it)}</p></div>"""
    }

    // ---- www.fembed.com: the embed page, and /api/source/<slug>_<episode> listing its files
    private fun fembed(path: String): StandInWeb.Reply = when {
        path.startsWith("/v/") -> html("<html><body>video</body></html>")
        path.startsWith("/api/source/") -> {
            val media = "/media/" + path.removePrefix("/api/source/").replace('_', '/')
            json("""{"success":true,"data":[{"file":"$media/480.mp4","label":"480p","type":"mp4"},{"file":"$media/720.mp4","label":"720p","type":"mp4"}]}""")
        }
        else -> notFound(path)
    }

    // ---- ok.ru: the embed page's player options (html-escaped JSON whose metadata is JSON text)
    private fun okRu(path: String): StandInWeb.Reply {
        if (!path.startsWith("/videoembed/")) return notFound(path)
        val media = "https://ok.ru/media/" + path.removePrefix("/videoembed/").replace('_', '/')
        val metadata = Gson().toJson(mapOf("videos" to listOf(mapOf("name" to "sd", "url" to "$media/480.mp4"), mapOf("name" to "hd", "url" to "$media/720.mp4"))))
        val options = Gson().toJson(mapOf("flashvars" to mapOf("metadata" to metadata)))
            .replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
        return html("""<html><body><div data-module="OKVideo" data-options="$options"></div></body></html>""")
    }

    private fun matching(all: List<Anime>, keyword: String?): List<Anime> {
        val words = (keyword ?: "").lowercase().trim()
        return all.filter { words.isNotEmpty() && it.title.lowercase().contains(words) }
    }

    private fun number(a: Anime) = catalogue.anime.indexOf(a) + 1
    private fun episodeText(a: Anime) = if (a.single) "1/1" else "${a.episodes}/${a.total}"
    private fun episodeTitle(a: Anime, episode: Int) = if (a.single) "Full" else "$episode"
    private fun genres(a: Anime) = a.categories.mapNotNull { slug -> catalogue.categories.firstOrNull { it.slug == slug && it.group == "Thể loại" } }

    private fun find(slug: String) = catalogue.anime.firstOrNull { it.slug == slug }

    private fun ahMenu(): String {
        val sections = catalogue.categories.groupBy { it.group }.entries.joinToString("") { (group, cats) ->
            """<a class="non-routed">$group</a><ul class="ah-ulsm">""" +
                cats.joinToString("") { """<a href="$AH/the-loai/${it.slug}">${it.title}</a>""" } + "</ul>"
        }
        return """<ul class="nav"><ul class="ah-ulsm">$sections</ul></ul>"""
    }

    private fun ahCards(list: List<Anime>, base: String, page: Int): String {
        val pages = Math.max(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val cards = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("") {
            val episodes = if (it.single) "${it.minutes} phút" else "Tập ${it.episodes}/${it.total}"
            """<div class="ah-col-film"><a href="$AH/phim/${it.slug}"><img src="$AH/images/${it.slug}.png">""" +
                """<span class="name-film">${it.title}</span><span class="number-ep-film">$episodes</span>""" +
                """<span class="rate-point">${it.score}</span></a></div>"""
        }
        val separator = if (base.contains("?")) "&" else "?"
        val pagination = (1..pages).joinToString("") {
            """<li${if (it == page) " class=\"active\"" else ""}><a href="$base${separator}page=$it">$it</a></li>"""
        }
        return """<html><body>$cards<ul class="pagination">$pagination</ul></body></html>"""
    }

    private fun ahDetail(a: Anime): String {
        val genres = genres(a)
            .joinToString("") { """<span><a href="$AH/the-loai/${it.slug}">${it.title}</a></span>""" }
        val status = if (a.single) "${a.minutes} phút" else "Tập ${a.total}"
        // the seasons of one title share the start of their slug (sky-blade, sky-blade-movie)
        val seasons = catalogue.anime.filter { it.slug.startsWith(a.slug) || a.slug.startsWith(it.slug) }.joinToString("") {
            """<a${if (it == a) " class=\"active\"" else ""} href="${it.slug}">${it.title}</a>"""
        }
        return """<html><body>
            <div class="ah-pif-fname"><a title="${a.title}" href="$AH/phim/${a.slug}">${a.title}</a></div>
            <div class="ah-pif-fthumbnail"><img src="$AH/images/${a.slug}.png"></div>
            <div class="ah-pif-fcover"><img src="$AH/images/${a.slug}-cover.png"></div>
            <div class="ah-pif-fcontent"><p>${a.description}</p></div>
            <div class="ah-pif-fdetails"><ul>
              <li>Tập mới: <a>${a.episodes}</a></li>
              <li>Năm: ${a.year}</li>
              <li>Thể loại: $genres</li>
              <li><strong>Trạng thái:</strong> $status</li>
            </ul></div>
            <div class="ah-rate-film"><span>${a.score}</span><span>- ${a.episodes * 17}</span></div>
            <a class="button-one" href="$AH/xem-phim/${a.slug}">Xem phim</a>
            <div class="ah-pif-relation">$seasons</div>
            </body></html>"""
    }

    // newest first, as the site lists them
    private fun ahEpisodeList(a: Anime): String {
        val items = (a.episodes downTo 1).joinToString("") {
            """<li><a href="$AH/xem-phim/${a.slug}/tap-$it">${if (a.single) "Full" else it.toString()}</a></li>"""
        }
        return """<html><body><div class="ah-wf-le"><ul>$items</ul></div></body></html>"""
    }

    /** a 64x90 single-colour png, its colour taken from the image's name */
    private fun png(name: String): ByteArray {
        val rgb = name.hashCode()
        val row = ByteArray(1 + 64 * 3).also { r -> for (x in 0 until 64) { r[1 + x * 3] = (rgb shr 16).toByte(); r[2 + x * 3] = (rgb shr 8).toByte(); r[3 + x * 3] = rgb.toByte() } }
        val raw = ByteArrayOutputStream().apply { repeat(90) { write(row) } }.toByteArray()
        fun chunk(type: String, content: ByteArray): ByteArray {
            val crc = java.util.zip.CRC32().apply { update(type.toByteArray()); update(content) }
            val out = ByteArrayOutputStream()
            DataOutputStream(out).apply { writeInt(content.size); writeBytes(type); write(content); writeInt(crc.value.toInt()) }
            return out.toByteArray()
        }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(64); writeInt(90); writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0) } }.toByteArray()
        val deflated = ByteArrayOutputStream().also { java.util.zip.DeflaterOutputStream(it).use { d -> d.write(raw) } }.toByteArray()
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) + chunk("IDAT", deflated) + chunk("IEND", ByteArray(0))
    }

    /** a minimal mp4 (ftyp, moov with mvhd and a 640x360 tkhd, 1 KB of zeroed mdat per second) declaring [durationMs] */
    private fun mp4(durationMs: Long): ByteArray {
        fun box(type: String, content: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            DataOutputStream(out).apply { writeInt(8 + content.size); writeBytes(type); write(content) }
            return out.toByteArray()
        }
        val mvhd = ByteArrayOutputStream().also {
            DataOutputStream(it).apply {
                writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(durationMs.toInt())
                write(ByteArray(80))
            }
        }.toByteArray()
        val tkhd = ByteArrayOutputStream().also {
            DataOutputStream(it).apply {
                writeInt(3); writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(durationMs.toInt())
                write(ByteArray(8)); writeShort(0); writeShort(0); writeShort(0); writeShort(0); write(ByteArray(36))
                writeInt(640 shl 16); writeInt(360 shl 16)
            }
        }.toByteArray()
        return box("ftyp", "isom\u0000\u0000\u0002\u0000isom".toByteArray()) +
            box("moov", box("mvhd", mvhd) + box("trak", box("tkhd", tkhd))) + box("mdat", ByteArray((durationMs / 1000).toInt() * 1024))
    }

    private fun params(raw: String?): Map<String, String> = (raw ?: "").split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun html(text: String) = StandInWeb.Reply(body = text.toByteArray())
    private fun json(text: String) = StandInWeb.Reply(body = text.toByteArray(), contentType = "application/json; charset=utf-8")
    private fun notFound(what: String) = StandInWeb.Reply(404, "stand-in: nothing at $what".toByteArray(), "text/plain")
}
