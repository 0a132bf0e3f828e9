/*
 * Chat screen that pulls VIP players, open tabs, joinable channels and per-tab messages from
 * native calls on StartupActivity. It parses the returned JSON on background threads and builds
 * every row view by hand on the UI thread. Each load follows the same path: show a spinner, fetch
 * and parse on a new Thread, then runOnUiThread into a render method. Selecting a tab saves the
 * old tab's draft, restores the new one and loads its messages, while refreshes fetch only
 * messages newer than the tab's last timestamp and append them. Per-tab drafts, unread marks and
 * timestamps are keyed by tab name, and a generation counter drops message results that arrive
 * after a newer request.
 */
package pl.calbevel.zivera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.BaseActivity;
import unnamed.ColorUtil;
import unnamed.DialogBuilder;
import unnamed.DialogParams;
import unnamed.SystemBarsHelper;

/**
 * Panel czatu: lista VIP (lewa szuflada), lista kanałów (prawa szuflada)
 * oraz wiadomości aktywnej zakładki. Dane pobierane są z kodu natywnego
 * przez StartupActivity.
 */
public class ChatActivity extends BaseActivity {

    /**
     * One row of the VIP list. id is -1 when the source gave no id or only a bare name, and
     * description is empty when missing; entries are built by parseVipObject and readVipArray and
     * only read afterwards.
     */
    public static class VipEntry {
        final int id;
        final String name;
        final VipStatus status;
        final String description;

        public VipEntry(int id, String name, VipStatus vipStatus, String description) {
            this.id = id;
            this.name = name;
            this.status = vipStatus;
            this.description = description;
        }
    }

    /**
     * Each status carries the label shown in brackets after the name and the color resource of its
     * dot. UNKNOWN has an empty label, which makes buildVipLabel omit the brackets and
     * buildStatusDot return null so the dot is hidden.
     */
    public enum VipStatus {
        ONLINE("Online", R.color.vip_online),
        OFFLINE("Offline", R.color.vip_offline),
        PENDING("Pending", R.color.vip_pending),
        UNKNOWN("", R.color.vip_offline);

        final String label;
        final int colorRes;

        VipStatus(String label, int colorRes) {
            this.label = label;
            this.colorRes = colorRes;
        }

        /**
         * Maps whatever JSON value came with a player to a status. Booleans give ONLINE or
         * OFFLINE. Numbers are truncated with intValue, so 1, 2 and 0 (and 1.7 read as 1) give
         * ONLINE, PENDING and OFFLINE, and any other number gives UNKNOWN. Strings are matched by
         * substring. null and every other type fall through to UNKNOWN.
         */
        public static VipStatus fromRaw(Object value) {
            if (value instanceof Boolean) {
                return ((Boolean) value) ? ONLINE : OFFLINE;
            }
            if (value instanceof Number) {
                int intVal = ((Number) value).intValue();
                if (intVal == 1) {
                    return ONLINE;
                }
                if (intVal == 2) {
                    return PENDING;
                }
                if (intVal == 0) {
                    return OFFLINE;
                }
            } else if (value instanceof String) {
                // Locale.US keeps the lowercasing independent of the device locale, so the
                // substring checks below see the same letters on every device.
                String text = ((String) value).toLowerCase(Locale.US);
                // Order matters: the "on" check runs first, so any text containing "on" is ONLINE
                // before "pend" or "off" are tried. Example: "Online" becomes "online" and gives
                // ONLINE; "PENDING" gives PENDING.
                if (text.contains("on")) return ONLINE;
                if (text.contains("pend")) return PENDING;
                if (text.contains("off")) return OFFLINE;
            }
            return UNKNOWN;
        }
    }

    /**
     * A tab is identified by its name throughout this class: selection, drafts, unread marks and
     * timestamps are all keyed by name, so two tabs with the same name share that state. type
     * comes from the native list and may be an empty string.
     */
    public static class ChatTab {
        final String name;
        final String type;

        public ChatTab(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * id is -1 for entries given as a bare string or without a numeric id; renderChannelDrawer
     * uses id >= 0 to decide between joining the channel and selecting an existing tab of that
     * name.
     */
    public static class ChannelItem {
        final int id;
        final String name;

        public ChannelItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * All text fields hold the strings delivered by native code after charset conversion.
     * timestampMs is 0 when the seventh field is absent or not a whole number, and color holds a
     * decimal RGB value read by resolveMessageColor.
     */
    public static class ChatMessage {
        final String date;
        final String color;
        final String level;
        final String reborn;
        final String author;
        final String content;
        final long timestampMs;

        public ChatMessage(String date, String color, String level, String reborn, String author, String content, long timestampMs) {
            this.date = date;
            this.color = color;
            this.level = level;
            this.reborn = reborn;
            this.author = author;
            this.content = content;
            this.timestampMs = timestampMs;
        }
    }

    // ===== UI REFERENCES
    // Drawery:
    private DrawerLayout drawerLayout;  // Główny kontener dwuszufladowy (VIP + kanały)

    // Przyciski otwierania drawerów:
    private View openVipDrawer;         // Przycisk otwierający lewą szufladę (VIP)

    // VIP:
    private LinearLayout vipListContainer;      // Kontener listy VIP graczy
    private View vipLoading;                    // Spinner ładowania VIP
    private TextView vipEmptyState;             // Komunikat gdy VIP lista pusta
    private EditText vipManualInput;            // Input z nazwą gracza do rozmowy prywatnej
    private Button vipManualButton;             // Przycisk otwarcia rozmowy prywatnej

    // Zakładki czatu:
    private View chatTabsLoading;               // Spinner ładowania zakładek
    private TextView chatTabsEmptyState;        // Komunikat pusty

    // Przycisk zamykania czatu:
    private View closeChatButton;               // Przycisk zamknięcia czatu

    // Kontenery wiadomości:
    private LinearLayout chatTabsContainer;     // Wiersz zakładek czatu
    private LinearLayout allChannelsButtonContainer;  // Kontener przycisku "..."
    private LinearLayout messageListContainer;  // Kontener wiadomości
    private ScrollView messageScroll;           // ScrollView wiadomości
    private TextView messageEmptyState;         // Komunikat pusty (brak wiadomości)
    private View messageLoading;                // Spinner ładowania wiadomości

    // Input wiadomości:
    private EditText messageInput;              // Pole tekstowe do wpisania wiadomości
    private Button sendMessageButton;           // Przycisk wysyłania wiadomości

    // Wewnętrzne referencje do widoków zakładek:
    private final List<TextView> chatTabViews = new ArrayList<>();  // Referencje kafelków zakładek
    private View openChannelDrawer;             // Przycisk otwierający szufladę kanałów

    // Szuflada kanałów (prawa):
    private LinearLayout channelDrawerList;     // Lista kanałów w prawej szufladzie
    private View channelDrawerLoading;          // Spinner ładowania kanałów
    private TextView channelDrawerEmptyState;   // Komunikat pusty (brak kanałów)
    /**
     * Holds the tabs in the sorted order they were last rendered; renderChatTabs compares against
     * it to spot new tabs, and the open-tabs dialog and refreshes read it.
     */
    private final List<ChatTab> currentTabs = new ArrayList<>();  // Aktualnie wyświetlone zakładki


    // ================================================
    // # STAN UI I WIADOMOŚCI
    // ================================================
    private ChatTab selectedTab;                          // Aktualnie wybrana zakładka
    /**
     * A name enters this set when its tab first appears or checkUnreadForTabs finds newer messages
     * for it; it leaves when the tab is selected or is no longer in the tab list.
     */
    private final Set<String> unreadTabs = new HashSet<>();  // Nieprzeczytane zakładki
    /**
     * Newest message time in ms per tab. A missing entry or 0 means the tab has never had
     * timestamped messages rendered, which makes checkUnreadForTabs skip it and makes a refresh of
     * a tab with no rows do a full fetch.
     */
    private final Map<String, Long> lastMessageTimestamp = new HashMap<>();  // Ostatni timestamp wiadomości per zakładka
    /**
     * Text typed but not sent, keyed by tab name; restored into messageInput whenever that tab is
     * selected or its messages are rendered.
     */
    private final Map<String, String> messageDrafts = new HashMap<>();  // Drafty wiadomości per zakładka
    /**
     * Set from the launching intent or a channel click. loadChatTabs lets it override the
     * requested tab, and it is cleared only when renderChatTabs finds the tab or the user picks a
     * tab by hand, so an unmatched name survives to the next load.
     */
    private String pendingTabSelection = null;            // Zakładka do automatycznego otwarcia
    private String localPlayerName = "";                 // Nazwa lokalnego gracza
    /**
     * Incremented on every loadMessagesForTab call on the UI thread; a result whose captured value
     * no longer matches is dropped. Example: tab A starts request 5, tab B then starts 6, so A's
     * late result is ignored.
     */
    private int messageLoadGeneration = 0;              // Generacja żądania (odrzucanie nieaktualnych odpowiedzi)

    // ================================================
    // # STAN GLOBALNY
    // ================================================
    private static WeakReference<ChatActivity> currentChat = new WeakReference<>(null);
    private static final String TAG = "ChatActivity";
    private static final String NOTIFICATION_CHANNEL_ID = "chat_notifications";
    private static final String TAB_TYPE_CHANNEL = "channel";
    private static final String TAB_TYPE_PLAYER = "player";
    /**
     * Once this many message views exist, appendMessageView drops the oldest for each new one, so
     * the list never holds more than 160 rows.
     */
    private static final int MAX_RENDERED_MESSAGES = 160;  // Limit widocznych wiadomości
    /**
     * Insertion-ordered, so custom shortcuts are replaced in the order they were first set; every
     * access in this class synchronizes on the map itself.
     */
    private static final Map<String, String> customEmojis = new LinkedHashMap<>();  // Niestandardowe emoji
    private static final ExecutorService avatarExecutor = Executors.newCachedThreadPool();
    /**
     * Capacity is counted in bytes rather than entries because sizeOf returns each bitmap's byte
     * count; a null bitmap counts as 0.
     */
    private static final LruCache<String, Bitmap> avatarCache =
            new LruCache<String, Bitmap>(20 * 1024 * 1024) {  // 20 MB
                @Override
                public int sizeOf(String key, Bitmap value) {
                    return value != null ? value.getByteCount() : 0;
                }
            };

    // ================================================
    // # LIFECYCLE (onCreate, onDestroy, onNewIntent)
    // ================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Zapobieganie wygaszeniu ekranu podczas czatu */
        ScreenAwake.keepOn(this);

        // The keyboard stays hidden on entry and the window resizes when it opens, so the message
        // input and send button are not covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SystemBarsHelper.apply(this);

        setContentView(R.layout.chat_activity);

        // Kanał powiadomień (Android 8.0+)
        createNotificationChannel();

        // 1. LEWY PANEL: lista VIP
        vipListContainer = findViewById(R.id.vipListContainer);
        vipLoading = findViewById(R.id.vipLoading);
        vipEmptyState = findViewById(R.id.vipEmptyState);

        // 2. Zakładki czatu
        chatTabsContainer = findViewById(R.id.chatTabsContainer);
        chatTabsLoading = findViewById(R.id.chatTabsLoading);
        chatTabsEmptyState = findViewById(R.id.chatTabsEmptyState);

        // Szuflada z kanałami (prawy panel)
        channelDrawerList = findViewById(R.id.channelDrawerList);
        channelDrawerLoading = findViewById(R.id.channelDrawerLoading);
        channelDrawerEmptyState = findViewById(R.id.channelDrawerEmptyState);

        // 3. CENTRALNA SEKCJA: Wiadomości
        messageListContainer = findViewById(R.id.messageListContainer);
        messageLoading = findViewById(R.id.messageLoading);
        messageEmptyState = findViewById(R.id.messageEmptyState);
        messageScroll = findViewById(R.id.messageScroll);

        drawerLayout = findViewById(R.id.drawerLayout);

        // Przyciski otwierania szuflad
        openVipDrawer = findViewById(R.id.openVipDrawer);
        openChannelDrawer = findViewById(R.id.openChannelDrawer);

        // Kontener przycisku "..." do listy otwartych zakładek
        allChannelsButtonContainer = findViewById(R.id.allChannelsButtonContainer);

        closeChatButton = findViewById(R.id.closeChatButton);

        // Ręczne otwarcie rozmowy prywatnej
        vipManualInput = findViewById(R.id.vipManualInput);
        vipManualButton = findViewById(R.id.vipManualButton);

        // Input wiadomości + przycisk wysyłania
        messageInput = findViewById(R.id.messageInput);
        sendMessageButton = findViewById(R.id.sendMessageButton);

        // Parametry przekazane w Intencie
        localPlayerName = getIntent().getStringExtra("localName");
        // Only a non-empty openTabName is kept, so an empty extra leaves pendingTabSelection null
        // and the first tab is selected.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("openTabName"))) {
            pendingTabSelection = getIntent().getStringExtra("openTabName");
        }

        // Pusta nazwa jeśli nie podano
        if (localPlayerName == null) localPlayerName = "";

        // Listeners are attached after every findViewById above; each setup method checks its
        // views for null and skips wiring when the layout lacks them.
        setupVipDrawer();
        setupChannelDrawer();
        setupCloseButton();
        setupVipManual();
        setupMessageInput();

        // Rejestracja w statycznym dostępie
        currentChat = new WeakReference<>(this);

        // Pierwsze pobranie danych (w wątkach w tle)
        loadVipList();
        // Starts without a preserved selection, so the tab row and messages are cleared first; an
        // openTabName from the intent still wins through pendingTabSelection.
        loadChatTabs(false, null, false);
        loadChannelDrawer();

    }

    /**
     * Obsługuje nowy Intent: jeśli zawiera "openTabName", przeładowuje zakładki
     * i wybiera wskazaną.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);  // Aktualizuj getIntent() z nowym intentem

        // A null intent or a missing extra leaves the screen as it is.
        String tabName = intent != null ? intent.getStringExtra("openTabName") : null;
        if (!TextUtils.isEmpty(tabName)) {
            pendingTabSelection = tabName;
            // preserveSelection true leaves the current tab row and messages in place until the
            // new list arrives; the named tab is then selected and, if it differs from the current
            // one, loaded in full. Unread checks for the other tabs also run after this render.
            loadChatTabs(true, tabName, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Czyść statyczny WeakReference jeśli wskazuje na tę instancję
        if (currentChat.get() == this) {
            // Replaced only when it still refers to this instance, so a newer chat screen
            // registered before this one was destroyed stays reachable.
            currentChat = new WeakReference<>(null);
        }
    }

    // ###############################################################
    // # UI SETUP (View Listeners, Input Handlers)
    // ###############################################################

    private void setupCloseButton() {
        // Closing just finishes the activity; onDestroy then drops the static reference.
        if (closeChatButton != null) {
            closeChatButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ChatActivity.this.finish();
                }
            });
        }
    }

    /**
     * Przycisk openVipDrawer otwiera lewą szufladę (VIP).
     */
    private void setupVipDrawer() {
        if (openVipDrawer != null && drawerLayout != null) {
            openVipDrawer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Otwórz lewą szufladę
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /**
     * Przycisk openChannelDrawer otwiera prawą szufladę i ładuje listę kanałów.
     */
    private void setupChannelDrawer() {
        if (openChannelDrawer != null && drawerLayout != null) {
            openChannelDrawer.setOnClickListener(new View.OnClickListener() {
                // Each opening of the drawer refetches the channel list, so it shows what native
                // code reports at that moment rather than the list loaded in onCreate.
                @Override public void onClick(View v) {
                    // Otwórz prawą szufladę
                    drawerLayout.openDrawer(GravityCompat.END);
                    // Pobierz i wyświetl kanały
                    loadChannelDrawer();
                }
            });
        }
    }

    /**
     * Otwiera rozmowę prywatną z graczem wpisanym w vipManualInput.
     */
    private void setupVipManual() {
        if (vipManualButton == null) return;
        vipManualButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pobierz nazwę gracza z inputa
                String enteredName = vipManualInput != null ? vipManualInput.getText().toString().trim() : "";

                // Pusta nazwa - nic nie rób
                if (TextUtils.isEmpty(enteredName)) {
                    return;
                }

                // Native code is asked to open the conversation before tabs are reloaded, so the
                // fetched list can already contain the new private tab.
                StartupActivity.openPrivateChannelStatic(enteredName);

                // Zamknij boczny drawer i odśwież listę zakładek
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Full reload with the typed name as the desired tab; a non-empty
                // pendingTabSelection still takes precedence inside loadChatTabs, and if neither
                // name is found the first tab is selected.
                loadChatTabs(false, enteredName, false);
            }
        });
    }

    /**
     * Wysyłanie wiadomości akcją IME_ACTION_SEND, klawiszem Enter lub przyciskiem.
     */
    private void setupMessageInput() {
        if (messageInput != null) {
            messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Handles both the IME send action and a hardware Enter; only ACTION_DOWN
                    // counts, so one key press sends once, and returning true consumes the event
                    // so no newline is inserted.
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        sendMessage();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (sendMessageButton != null) {
            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    sendMessage();
                }
            });
        }
    }

    // ###############################################################
    // # DATA FETCHING (POBIERANIE DANYCH)
    // ###############################################################

    /**
     * Pobiera listę VIP jako JSON z kodu natywnego; przy błędzie zwraca pusty string.
     */
    private String fetchVipJson() {
        String lastVipJson = "";
        // Native failures, including a missing native method, are logged and turn into an empty
        // string, which each parser here treats as an empty list.
        try {
            lastVipJson = StartupActivity.getVipList();
            Log.d(TAG, "VIP JSON from native: " + lastVipJson);
        } catch (UnsatisfiedLinkError err) {
            Log.e(TAG, "Brak natywnej funkcji getVipList", err);
        } catch (Exception ex) {
            Log.e(TAG, "Nie udalo sie pobrac listy VIP", ex);
        }
        // A null from native code is normalized to an empty string as well.
        return lastVipJson != null ? lastVipJson : "";
    }

    /**
     * Pobiera listę zakładek czatu jako JSON: [["nazwa", "typ"], ...].
     */
    private String fetchTabsJson() {
        String lastTabsJson = "";
        try {
            // Called on a worker thread from loadChatTabs, and directly on the clicking thread
            // from a channel-drawer entry without an id.
            lastTabsJson = StartupActivity.getTabs();
            Log.d(TAG, "Chat tabs JSON from native: " + lastTabsJson);
        } catch (UnsatisfiedLinkError err) {
            Log.e(TAG, "Brak natywnej funkcji getTabs", err);
        } catch (Exception ex) {
            Log.e(TAG, "Nie udalo sie pobrac listy kanalow", ex);
        }
        return lastTabsJson != null ? lastTabsJson : "";
    }

    /**
     * Konwersja tekstu z kodu natywnego (windows-1252 -> windows-1250).
     */
    private String fromNativeEncoding(String text) {
        // Every string field read from native JSON passes through here; when EncodingUtil.convert
        // returns null the original text is kept instead of null.
        String converted = EncodingUtil.convert(text, "windows-1252", "windows-1250");
        return converted != null ? converted : text;
    }

    /**
     * Konwersja tekstu do kodu natywnego (windows-1250 -> windows-1252);
     * tekst niekodowalny w windows-1252 zostaje bez zmian.
     */
    private String toNativeEncoding(String text) {
        if (text == null) return null;

        // The check runs before converting: text holding characters that windows-1252 cannot
        // represent is passed on unchanged instead of being converted.
        Charset cp1252 = Charset.forName("windows-1252");
        if (!cp1252.newEncoder().canEncode(text)) {
            Log.d(TAG, "Bypassing CP1250->CP1252 conversion, not encodable: " + text);
            return text;
        }

        String converted = EncodingUtil.convert(text, "windows-1250", "windows-1252");
        return converted != null ? converted : text;
    }

    /**
     * Pobiera listę wszystkich kanałów (do prawej szuflady) jako JSON.
     */
    private String fetchChannelsJson() {
        String lastChannelsJson = "";
        try {
            // Called both after onCreate and each time the channel drawer is opened.
            lastChannelsJson = StartupActivity.getChannels();
            Log.d(TAG, "Channels JSON from native: " + lastChannelsJson);
        } catch (UnsatisfiedLinkError err) {
            Log.e(TAG, "Brak natywnej funkcji getChannels", err);
        } catch (Exception ex) {
            Log.e(TAG, "Nie udalo sie pobrac listy kanalow (all)", ex);
        }
        return lastChannelsJson != null ? lastChannelsJson : "";
    }

    /**
     * Pobiera wiadomości zakładki jako JSON:
     * [["data", "kolor", "level", "reborn", "autor", "treść", "timestamp"], ...].
     */
    private String fetchMessagesJson(String tabName) {
        String lastMessagesJson = "";
        try {
            // # Konwersja nazwy na encoding natywny
            String nativeTabName = toNativeEncoding(tabName);
            lastMessagesJson = StartupActivity.getMessages(nativeTabName);
            Log.d(TAG, "Messages JSON from native for " + tabName + ", bytes="
                    + (lastMessagesJson != null ? lastMessagesJson.length() : 0));
        } catch (UnsatisfiedLinkError err) {
            Log.e(TAG, "Brak natywnej funkcji getMessages", err);
        } catch (Exception ex) {
            Log.e(TAG, "Nie udalo sie pobrac wiadomosci dla " + tabName, ex);
        }
        return lastMessagesJson != null ? lastMessagesJson : "";
    }

    /**
     * Pobiera tylko wiadomości nowsze niż sinceTimestamp (ms), w formacie jak fetchMessagesJson().
     */
    private String fetchMessagesSinceJson(String tabName, long sinceTimestamp) {
        String lastMessagesJson = "";
        try {
            // # Konwersja nazwy na encoding natywny
            String nativeTabName = toNativeEncoding(tabName);
            // sinceTimestamp is the value stored in lastMessageTimestamp for the tab, in ms; both
            // callers take this path only when it is above 0.
            lastMessagesJson = StartupActivity.getMessagesSince(nativeTabName, sinceTimestamp);
            Log.d(TAG, "Messages since JSON from native for " + tabName + " (since "
                    + sinceTimestamp + "), bytes=" + (lastMessagesJson != null ? lastMessagesJson.length() : 0));
        } catch (UnsatisfiedLinkError err) {
            Log.e(TAG, "Brak natywnej funkcji getMessagesSince", err);
        } catch (Exception ex) {
            Log.e(TAG, "Nie udalo sie pobrac nowych wiadomosci dla " + tabName, ex);
        }
        return lastMessagesJson != null ? lastMessagesJson : "";
    }

    // ###############################################################
    // # DATA PARSING (KONWERSJA JSON -> OBJECT)
    // ###############################################################

    /**
     * Parsuje listę VIP: tablicę JSON, obiekt z kluczem "players"/"vips"
     * albo pojedynczy obiekt gracza.
     */
    private List<VipEntry> parseVipJson(String json) {
        List<VipEntry> vips = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return vips;
        }

        try {
            // nextValue lets the root be an array, an object or a bare value; anything else, such
            // as a lone string or number, yields an empty list.
            Object root = new JSONTokener(json).nextValue();

            if (root instanceof JSONArray) {
                // Format: Array bezpośrednio
                readVipArray((JSONArray) root, vips);

            } else if (root instanceof JSONObject) {
                JSONObject object = (JSONObject) root;

                // Próbuj klucz "players" lub "vips"
                JSONArray arrayField = object.optJSONArray("players");
                if (arrayField == null) {
                    arrayField = object.optJSONArray("vips");
                }

                if (arrayField != null) {
                    readVipArray(arrayField, vips);

                } else {
                    // Pojedynczy obiekt
                    VipEntry single = parseVipObject(object);
                    if (single != null) {
                        vips.add(single);
                    }
                }
            }
        } catch (JSONException ex) {
            // A parse error is logged and the list is returned empty or as filled so far.
            Log.e(TAG, "Blad parsowania listy VIP", ex);
        }
        return vips;
    }

    /**
     * Dodaje do listy wpisy z tablicy: obiekty przez parseVipObject(), stringi jako same nazwy.
     */
    private void readVipArray(JSONArray array, List<VipEntry> vips) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // get cannot go out of range because i stays below length; entries that are neither
            // objects nor strings, such as numbers or nested arrays, are skipped.
            Object entry = array.get(i);

            if (entry instanceof JSONObject) {
                VipEntry parsed = parseVipObject((JSONObject) entry);
                if (parsed != null) {
                    vips.add(parsed);
                }

            } else if (entry instanceof String) {
                String name = (String) entry;
                if (!TextUtils.isEmpty(name)) {
                    // A bare name gets id -1, UNKNOWN status and an empty description, so it
                    // renders without a status dot and sorts after pending entries.
                    vips.add(new VipEntry(-1, name, VipStatus.UNKNOWN, ""));
                }
            }
        }
    }

    /**
     * Klucze: "name"/"playerName", "guid"/"id"/"playerId", "description"/"desc",
     * "online" (boolean) lub "status". Bez nazwy zwraca null.
     */
    private VipEntry parseVipObject(JSONObject object) {
        // # 1. Nazwa (wymagana)
        String name = fromNativeEncoding(object.optString("name", object.optString("playerName", "")));
        // "name" wins whenever the key exists: a present but empty "name" yields an empty result
        // here and the entry is dropped even if "playerName" is set.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // # 2. ID (guid, id, playerId)
        int playerId;
        // Id keys are checked by presence in the order guid, id, playerId. A present key with a
        // non-numeric value gives -1 rather than falling through to the next key, while a numeric
        // string such as "12" is coerced to 12 by optInt.
        if (object.has("guid")) {
            playerId = object.optInt("guid", -1);
        } else if (object.has("id")) {
            playerId = object.optInt("id", -1);
        } else {
            playerId = object.optInt("playerId", -1);
        }

        // # 3. Opis
        String desc = fromNativeEncoding(object.optString("description", object.optString("desc", "")));

        // # 4. Status (online/status)
        Object statusRaw = object.has("online") ? object.optBoolean("online") : object.opt("status");

        // When "online" exists it is read with optBoolean, so true or "true" gives ONLINE and any
        // other value, including non-boolean text, gives OFFLINE. Otherwise the raw "status"
        // value, possibly null, goes to fromRaw.
        return new VipEntry(playerId, name, VipStatus.fromRaw(statusRaw), desc);
    }

    /**
     * Parsuje zakładki z formatu [["nazwa", "typ"], ...]; pomija wpisy bez nazwy.
     */
    private List<ChatTab> parseTabsJson(String json) {
        List<ChatTab> tabs = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return tabs;
        }

        try {
            Object parsed = new JSONTokener(json).nextValue();

            if (parsed instanceof JSONArray) {
                JSONArray entries = (JSONArray) parsed;

                for (int i = 0; i < entries.length(); i++) {
                    // Each element must itself be an array; optJSONArray returns null for objects
                    // or strings, which are skipped. Missing positions become empty strings, so
                    // ["General"] gives a tab with an empty type.
                    JSONArray entry = entries.optJSONArray(i);
                    if (entry == null) {
                        continue;  // Pomiń nieprawidłowe elementy
                    }

                    String name = fromNativeEncoding(entry.optString(0, ""));
                    String type = fromNativeEncoding(entry.optString(1, ""));

                    if (!TextUtils.isEmpty(name)) {
                        tabs.add(new ChatTab(name, type));
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Blad parsowania listy kanalow", ex);
        }
        return tabs;
    }

    /**
     * Parsuje listę kanałów; element to [id, "nazwa"], {"id": .., "name": ..} lub sama nazwa.
     */
    private List<ChannelItem> parseChannelList(String json) {
        List<ChannelItem> items = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return items;
        }

        try {
            Object root = new JSONTokener(json).nextValue();
            // An object or bare value at the root is not a list of channels and yields nothing.
            if (!(root instanceof JSONArray)) {
                return items;
            }

            JSONArray array = (JSONArray) root;

            for (int i = 0; i < array.length(); i++) {
                // opt tolerates any element type; three shapes are accepted below and every other
                // type is skipped.
                Object entry = array.opt(i);

                if (entry instanceof JSONArray) {
                    // Format: [id, "name"]
                    JSONArray entryArray = (JSONArray) entry;
                    // optInt gives -1 when the first element is missing or not numeric, which
                    // later routes the click to a tab lookup instead of a join.
                    int channelId = entryArray.optInt(0, -1);

                    // Pomiń kanał o ID 0xFFFF
                    if (channelId == 0xFFFF) {
                        // Entries with this id are left out of the drawer entirely, in both the
                        // array and the object shape.
                        continue;
                    }

                    String name = fromNativeEncoding(entryArray.optString(1, ""));
                    if (!TextUtils.isEmpty(name)) {
                        items.add(new ChannelItem(channelId, name));
                    }

                } else if (entry instanceof JSONObject) {
                    // Format: {"id": id, "name": "nazwa"}
                    JSONObject entryObject = (JSONObject) entry;
                    int channelId = entryObject.optInt("id", -1);

                    if (channelId == 0xFFFF) {
                        continue;
                    }

                    String name = fromNativeEncoding(entryObject.optString("name", ""));
                    if (!TextUtils.isEmpty(name)) {
                        items.add(new ChannelItem(channelId, name));
                    }

                } else if (entry instanceof String) {
                    // Format: sam string (bez ID)
                    String name = fromNativeEncoding((String) entry);
                    if (!TextUtils.isEmpty(name)) {
                        items.add(new ChannelItem(-1, name));  // ID=-1 (brak)
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Blad parsowania listy kanalow (all)", ex);
        }
        return items;
    }

    /**
     * Parsuje wiadomości; każdy element ma co najmniej 6 pól
     * (data, kolor, level, reborn, autor, treść) i opcjonalny timestamp na pozycji 6.
     */
    private List<ChatMessage> parseMessagesJson(String json) {
        List<ChatMessage> messages = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return messages;
        }

        try {
            Object parsedJson = new JSONTokener(json).nextValue();

            if (parsedJson instanceof JSONArray) {
                JSONArray entries = (JSONArray) parsedJson;

                for (int i = 0; i < entries.length(); i++) {
                    JSONArray entry = entries.optJSONArray(i);

                    // Rows with fewer than six fields are skipped entirely rather than padded, so
                    // one short row does not affect the others.
                    if (entry == null || entry.length() < 6) {
                        // Pomiń jeśli brakuje pól
                        continue;
                    }

                    String date = fromNativeEncoding(entry.optString(0, ""));         // Data
                    String color = fromNativeEncoding(entry.optString(1, ""));       // Kolor
                    String level = fromNativeEncoding(entry.optString(2, ""));       // Level
                    String reborn = fromNativeEncoding(entry.optString(3, ""));      // Reborn
                    String author = fromNativeEncoding(entry.optString(4, ""));      // Autor
                    String content = fromNativeEncoding(entry.optString(5, ""));     // Treść

                    // # 7. pole (timestamp) - opcjonalne
                    long timestampMs = 0L;
                    if (entry.length() > 6) {
                        try {
                            // The timestamp is read as text and parsed with Long.parseLong, so
                            // both 5000 and "5000" give 5000 ms; a fractional or non-numeric value
                            // such as "5000.5" falls back to 0.
                            timestampMs = Long.parseLong(entry.optString(6, "0"));
                        } catch (NumberFormatException ex) {
                            timestampMs = 0L;
                        }
                    }

                    messages.add(new ChatMessage(date, color, level, reborn, author, content, timestampMs));
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Blad parsowania wiadomosci", ex);
        }
        return messages;
    }

    // ###############################################################
    // # RENDERING (WYSWIETLENIE DANYCH W UI)
    // ###############################################################

    /**
     * Wyświetla listę VIP posortowaną według statusu.
     */
    private void renderVipList(List<VipEntry> vips) {
        vipLoading.setVisibility(View.GONE);

        // Old rows are removed first so repeated loads never duplicate entries.
        vipListContainer.removeAllViews();

        if (vips.isEmpty()) {
            vipEmptyState.setVisibility(View.VISIBLE);
            return;
        }

        vipEmptyState.setVisibility(View.GONE);

        // Sortuj (Online -> Pending -> Unknown -> Offline)
        sortVipsByStatus(vips);

        // The list was sorted in place just above, so rows are added in status order: online,
        // pending, unknown, offline, each group by name.
        for (VipEntry vip : vips) {
            vipListContainer.addView(buildVipButton(vip));
        }
    }

    /**
     * Wyświetla zakładki (najnowsza aktywność pierwsza), oznacza nowe zakładki
     * jako nieprzeczytane i wybiera zakładkę fallbackTab, poprzednio wybraną
     * (przy preserveSelection) albo pierwszą.
     */
    private void renderChatTabs(List<ChatTab> tabs, boolean preserveSelection, String fallbackTab, boolean newTabsUnreadByDefault) {
        chatTabsLoading.setVisibility(View.GONE);
        chatTabsContainer.removeAllViews();
        // chatTabViews is rebuilt together with the row, since updateTabSelection relies on it
        // holding exactly the views on screen.
        chatTabViews.clear();

        // Zbierz nazwy dotychczasowych zakładek (do detekcji nowych)
        Set<String> previousTabs = new HashSet<>();
        // Names from the previous render are captured before currentTabs is cleared; on the very
        // first render this set is empty, so every tab counts as new and stays unread until it is
        // selected.
        for (ChatTab previousTab : currentTabs) {
            previousTabs.add(previousTab.name);
        }
        currentTabs.clear();

        if (allChannelsButtonContainer != null) {
            allChannelsButtonContainer.removeAllViews();
        }

        if (tabs.isEmpty()) {
            // Returns before any selection, so selectedTab keeps its previous value while the row
            // shows the empty state and no messages are reloaded.
            chatTabsEmptyState.setVisibility(View.VISIBLE);
            return;
        }

        chatTabsEmptyState.setVisibility(View.GONE);

        // Sortuj: najnowszy timestamp pierwszy, przy remisie alfabetycznie
        Set<String> currentTabNames = new HashSet<>();
        // Tabs with newer messages come first, and ties, including all never-loaded tabs at 0,
        // sort by name ignoring case. Example: A at 900 ms, C at 0 and B at 0 sort as A, B, C.
        Collections.sort(tabs, new Comparator<ChatTab>() {
            @Override
            public int compare(ChatTab first, ChatTab second) {
                long firstTimestamp = getTabTimestamp(first);
                long secondTimestamp = getTabTimestamp(second);
                if (firstTimestamp == secondTimestamp) {
                    return first.name.compareToIgnoreCase(second.name);
                }
                return firstTimestamp > secondTimestamp ? -1 : 1;
            }
        });

        for (ChatTab tab : tabs) {
            currentTabs.add(tab);
            currentTabNames.add(tab.name);

            // Nowa zakładka -> nieprzeczytana
            if (!previousTabs.contains(tab.name)) {
                unreadTabs.add(tab.name);
            }

            chatTabsContainer.addView(buildChatTabButton(tab));
        }

        renderAllChannelsButton(!unreadTabs.isEmpty());

        // Usuń z unreadTabs zakładki, których już nie ma
        unreadTabs.retainAll(currentTabNames);
        // Unread names of tabs that disappeared were pruned just before, so the styling pass only
        // sees tabs present in the row.
        updateTabSelection();

        // An explicit fallback name wins; the previous selection is reused only when none was
        // given and preserveSelection is set.
        String desiredTab = fallbackTab;
        if (TextUtils.isEmpty(desiredTab) && preserveSelection && selectedTab != null) {
            desiredTab = selectedTab.name;
        }

        boolean tabSelected = false;

        // Spróbuj wybrać preferowaną zakładkę
        if (!TextUtils.isEmpty(desiredTab)) {
            for (ChatTab tab : tabs) {
                if (TextUtils.equals(tab.name, desiredTab)) {
                    // preserveSelection is forwarded, so reselecting the same tab during a refresh
                    // keeps its rows and fetches only newer messages.
                    handleChatTabClick(tab, preserveSelection);
                    tabSelected = true;
                    // Cleared only after a match; if the tab is not in the list yet, the pending
                    // name survives for the next load.
                    pendingTabSelection = null;
                    break;
                }
            }
        }

        // W przeciwnym razie wybierz pierwszą
        if (!tabSelected && !tabs.isEmpty()) {
            // When no desired name matched, the first tab after sorting, the one with the newest
            // known message, is selected.
            handleChatTabClick(tabs.get(0), preserveSelection);
        }

        // Sprawdź nieprzeczytane, jeśli preserveSelection lub newTabsUnreadByDefault
        if (preserveSelection || newTabsUnreadByDefault) {
            // Runs after selection, so the tab just selected is excluded from the unread check.
            checkUnreadForTabs(tabs);
        }
    }

    /**
     * Wyświetla wiadomości (append = dopisz do istniejących), aktualizuje
     * ostatni timestamp zakładki i przywraca jej draft.
     */
    private void renderMessages(ChatTab tab, List<ChatMessage> messages, boolean append) {
        messageLoading.setVisibility(View.GONE);

        if (!append) {
            messageListContainer.removeAllViews();
        }

        // The empty state is shown only for a full load that produced nothing; an empty append
        // leaves the existing messages alone.
        if (messages.isEmpty() && !append && messageListContainer.getChildCount() == 0) {
            messageEmptyState.setVisibility(View.VISIBLE);
            scrollMessagesToBottom();
            return;
        }

        messageEmptyState.setVisibility(View.GONE);

        // Starts from the stored value, so an append can only raise the tab's timestamp, never
        // lower it.
        long latestTimestamp = lastMessageTimestamp.containsKey(tab.name) ? lastMessageTimestamp.get(tab.name) : 0L;

        for (ChatMessage message : messages) {
            appendMessageView(message);

            if (message.timestampMs > latestTimestamp) {
                latestTimestamp = message.timestampMs;
            }
        }

        // Brak timestampów przy niepustej liście -> bieżący czas
        if (latestTimestamp == 0L && !messages.isEmpty()) {
            // Without any timestamp the stored value would stay 0; the current time is stored
            // instead so the tab gets a nonzero baseline for later since-fetches and unread
            // checks.
            latestTimestamp = System.currentTimeMillis();
        }

        lastMessageTimestamp.put(tab.name, latestTimestamp);

        // Scrolls after every render, whether the list was replaced or appended to.
        scrollMessagesToBottom();

        // The tab is the selected one, so the text being typed is stored first and stays.
        saveDraftForCurrentTab();
        applyDraftForTab(tab);
    }

    private void renderAllChannelsButton(boolean hasUnread) {
        if (allChannelsButtonContainer == null) {
            return;
        }

        // Cleared before adding, so only one button exists after repeated renders.
        allChannelsButtonContainer.removeAllViews();

        View button = buildAllChannelsButton(false);
        allChannelsButtonContainer.addView(button);
    }

    /**
     * Przycisk "..." otwierający listę otwartych zakładek.
     */
    private View buildAllChannelsButton(boolean hasUnread) {
        TextView textView = new TextView(this);
        textView.setText("...");
        textView.setBackgroundResource(R.drawable.chat_tab_background);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        textView.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));

        textView.setClickable(true);
        textView.setFocusable(true);
        // This view is not added to chatTabViews, so updateTabSelection never restyles it.
        textView.setTag("all_channels");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(params);

        int textColor = ColorUtil.getColor(this, R.color.chat_tab_text_default);
        textView.setTextColor(textColor);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOpenTabsDialog();
            }
        });
        return textView;
    }

    /**
     * Przycisk zakładki; tag = nazwa zakładki (używany przez updateTabSelection()).
     */
    private View buildChatTabButton(ChatTab tab) {
        TextView textView = new TextView(this);
        textView.setText(buildTabLabel(tab));
        textView.setTag(tab.name);
        textView.setBackgroundResource(R.drawable.chat_tab_background);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        textView.setClickable(true);
        textView.setFocusable(true);

        int textColor = ColorUtil.getColor(this, R.color.chat_tab_text_default);
        textView.setTextColor(textColor);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.rightMargin = dpToPx(2);  // Margin między zakładkami
        textView.setLayoutParams(params);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the pending name on a manual click stops a later reload from jumping
                // back to it.
                pendingTabSelection = null;
                handleChatTabClick(tab);
            }
        });
        // Registered here, which ties each entry in chatTabViews to the tab it was built for
        // through its tag.
        chatTabViews.add(textView);

        return textView;
    }

    private String buildTabLabel(ChatTab tab) {
        return tab.name;
    }

    /**
     * Wiersz VIP: kropka statusu + "nazwa (status)"; kliknięcie otwiera rozmowę prywatną.
     */
    private View buildVipButton(VipEntry vip) {
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonLayout.setBackgroundColor(ColorUtil.getColor(this, R.color.vip_list_bg));
        buttonLayout.setClickable(true);
        buttonLayout.setFocusable(true);
        buttonLayout.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = dpToPx(4);
        buttonLayout.setLayoutParams(layoutParams);

        // Kropka statusu
        View dotView = new View(this);
        LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
        dotLayout.rightMargin = dpToPx(8);
        dotLayout.gravity = Gravity.CENTER_VERTICAL;

        Drawable dotDrawable = buildStatusDot(vip.status);
        if (dotDrawable != null) {
            dotView.setBackground(dotDrawable);
        } else {
            // With GONE the dot takes no space, so names of UNKNOWN entries start at the left edge
            // of the row.
            dotView.setVisibility(View.GONE);  // Ukryj jeśli brak statusu
        }
        dotView.setLayoutParams(dotLayout);
        buttonLayout.addView(dotView);


        // Nazwa + status
        TextView textView = new TextView(this);
        textView.setText(buildVipLabel(vip));
        // The name color follows the status separately from the dot; UNKNOWN and OFFLINE share the
        // offline name color.
        textView.setTextColor(resolveVipNameColor(vip.status));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(textLayout);
        buttonLayout.addView(textView);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleVipClick(vip);
            }
        });
        return buttonLayout;
    }

    /**
     * Zwraca "nazwa (status)" lub samą nazwę, gdy status nie ma etykiety.
     */
    private String buildVipLabel(VipEntry vip) {
        StringBuilder builder = new StringBuilder(vip.name);

        // Example: a PENDING entry named Hero gives "Hero (Pending)", while an UNKNOWN one gives
        // just "Hero".
        if (!TextUtils.isEmpty(vip.status.label)) {
            builder.append(" (").append(vip.status.label).append(")");
        }

        return builder.toString();
    }

    // ###############################################################
    // # EVENT HANDLERS (LISTENERY I ZDARZENIA)
    // ###############################################################

    /**
     * Otwiera rozmowę prywatną z graczem VIP i przeładowuje zakładki z jego wyborem.
     */
    private void handleVipClick(VipEntry vip) {
        // Same sequence as the manual entry: native open, close the drawer, then a full tab reload
        // targeting the player's name.
        StartupActivity.openPrivateChannelStatic(vip.name);

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        loadChatTabs(false, vip.name, false);
    }

    private void handleChatTabClick(ChatTab selectedTab) {
        handleChatTabClick(selectedTab, false);
    }

    /**
     * Przełącza na zakładkę: zapisuje draft poprzedniej, oznacza jako przeczytaną,
     * przywraca jej draft i ładuje wiadomości.
     */
    private void handleChatTabClick(ChatTab selectedTab, boolean preserveScroll) {
        // The draft must be saved before selectedTab changes, or the typed text would be stored
        // under the new tab's name.
        saveDraftForCurrentTab();
        // Only the tab already selected keeps its messages; another tab is loaded in full.
        preserveScroll = preserveScroll && isTabStillSelected(selectedTab);

        this.selectedTab = selectedTab;

        // Selecting a tab is what marks it read.
        unreadTabs.remove(selectedTab.name);

        messageEmptyState.setVisibility(View.GONE);

        // The draft is restored before messages arrive, so the input shows this tab's text even
        // while loading.
        applyDraftForTab(selectedTab);

        updateTabSelection();

        loadMessagesForTab(selectedTab, preserveScroll);
    }

    /**
     * Wyświetla listę kanałów w prawej szufladzie. Kanał z ID >= 0 jest dołączany
     * w kodzie natywnym; kanał bez ID wybiera istniejącą zakładkę o tej nazwie.
     */
    private void renderChannelDrawer(List<ChannelItem> channels) {
        if (channelDrawerLoading != null) {
            channelDrawerLoading.setVisibility(View.GONE);
        }
        if (channelDrawerList != null) {
            channelDrawerList.removeAllViews();
        }
        // A null list is treated like an empty one.
        if (channels == null || channels.isEmpty()) {
            if (channelDrawerEmptyState != null) {
                channelDrawerEmptyState.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (channelDrawerEmptyState != null) {
            channelDrawerEmptyState.setVisibility(View.GONE);
        }
        if (channelDrawerList == null) {
            return;
        }
        // final so each click listener captures its own channel.
        for (final ChannelItem channel : channels) {
            TextView textView = new TextView(this);
            textView.setText(channel.name);
            textView.setTextColor(ColorUtil.getColor(this, R.color.chat_tab_text_selected));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            textView.setBackgroundResource(R.drawable.chat_tab_background);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = dpToPx(6);
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.closeDrawer(GravityCompat.END);

                    // Channels with a real id are joined through native code; the name is set as
                    // pending so the reload selects it as soon as it appears and keeps trying on
                    // later loads if it is not there yet.
                    if (channel.id >= 0) {
                        // Dołącz do kanału i wybierz go po przeładowaniu zakładek
                        StartupActivity.joinChannelStatic(channel.id);
                        pendingTabSelection = channel.name;

                        loadChatTabs(false, channel.name, false);

                    } else {

                        // Kanał bez ID -> szukaj zakładki o tej nazwie
                        List<ChatTab> currentTabs = parseTabsJson(fetchTabsJson());
                        // An entry without an id fetches the tab list again, synchronously within
                        // the click, and selects the tab with exactly the same name; if none
                        // matches, only the drawer closing happens.
                        for (ChatTab tab : currentTabs) {
                            if (TextUtils.equals(tab.name, channel.name)) {
                                handleChatTabClick(tab);
                                return;
                            }
                        }
                    }
                }
            });
            channelDrawerList.addView(textView);
        }
    }

    /**
     * Wysyła przycięty tekst z messageInput do wybranej zakładki, czyści input i draft.
     */
    private void sendMessage() {
        Log.w(TAG, "sendMessage");
        String rawMessage = messageInput != null ? messageInput.getText().toString() : "";

        // Surrounding whitespace is dropped before the emptiness check, so a message of only
        // spaces is not sent.
        String trimmed = rawMessage != null ? rawMessage.trim() : "";

        if (TextUtils.isEmpty(trimmed)) {
            return;
        }

        // The target is the selected tab's name, or null when no tab is selected.
        StartupActivity.sendChatMessage(trimmed, selectedTab != null ? selectedTab.name : null);

        if (messageInput != null) {
            messageInput.setText("");
        }

        if (selectedTab != null) {
            // Clearing the stored draft as well stops applyDraftForTab from bringing back the sent
            // text when messages render before the next save.
            messageDrafts.put(selectedTab.name, "");
        }
    }

    /**
     * Bez wybranej zakładki przeładowuje zakładki; w przeciwnym razie dociąga
     * nowe wiadomości i sprawdza nieprzeczytane w pozostałych zakładkach.
     */
    private void refreshChatFromNative() {
        if (selectedTab == null) {
            // With nothing selected the tab list is reloaded while the row stays on screen; the
            // first tab is then selected unless a pending name matches.
            loadChatTabs(true, null, false);
            return;
        }

        // Incremental refresh of the selected tab; only rows newer than its timestamp are
        // appended.
        loadMessagesForTab(selectedTab, true);

        // A copy of currentTabs is handed to the worker, so a later render clearing the field does
        // not change the list being walked.
        checkUnreadForTabs(new ArrayList<>(currentTabs));
    }

    // ###############################################################
    // # STATIC ACCESSORS
    // ###############################################################

    /**
     * Odświeża aktualnie otwartą instancję czatu, jeśli istnieje.
     */
    public static void refreshCurrentChat() {
        // get() returns null after onDestroy cleared the reference or after the instance was
        // collected.
        ChatActivity activity = currentChat.get();

        if (activity != null) {
            activity.refreshChatFromNative();
        }
    }

    /**
     * Usuwa wszystkie niestandardowe mapowania emoji.
     */
    public static void clearEmojis() {
        synchronized (customEmojis) {
            customEmojis.clear();
        }
        Log.d(TAG, "clearEmojis: all custom emoji mappings removed");
    }

    /**
     * Dodaje mapowanie skrótu na emoji, używane przez applyEmojiShortcuts().
     */
    public static void setEmoji(String shortcut, String emoji) {
        // Empty shortcuts are rejected, since replacing an empty string would insert the emoji
        // between every character; an empty emoji is allowed and simply deletes the shortcut text.
        if (TextUtils.isEmpty(shortcut) || emoji == null) {
            return;
        }
        synchronized (customEmojis) {
            // A repeated shortcut overwrites the earlier emoji but keeps its original position in
            // the replacement order.
            customEmojis.put(shortcut, emoji);
        }
        Log.d(TAG, "setEmoji mapping: " + shortcut + " -> " + emoji);
    }

    // ###############################################################
    // # UI UPDATES
    // ###############################################################

    /**
     * Dodaje wiadomość na końcu listy; po osiągnięciu MAX_RENDERED_MESSAGES
     * najstarszy widok jest usuwany i użyty ponownie.
     */
    private void appendMessageView(ChatMessage message) {
        // Example: with 160 views shown, the 161st message removes the first view, rebinds it and
        // adds it at the end, so the count stays 160.
        int existingCount = messageListContainer.getChildCount();
        View recycled = null;

        if (existingCount >= MAX_RENDERED_MESSAGES) {
            recycled = messageListContainer.getChildAt(0);
            messageListContainer.removeViewAt(0);
        }

        // Below the limit recycled is still null, which fails instanceof and builds a fresh view.
        if (recycled instanceof TextView) {
            bindMessageView((TextView) recycled, message);
        } else {
            recycled = buildMessageView(message);
        }

        messageListContainer.addView(recycled);
    }

    private TextView buildMessageView(ChatMessage message) {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        textView.setPadding(dpToPx(2), dpToPx(1), dpToPx(2), dpToPx(1));
        textView.setShadowLayer(1.5f, 1.2f, 1.2f, Color.BLACK);  // Czarny cień
        bindMessageView(textView, message);

        return textView;
    }

    /**
     * Ustawia kolor i tekst "data autor [LvL: ..| REB: ..]: treść" z zamienionymi emoji;
     * kliknięcie otwiera menu wiadomości.
     */
    private void bindMessageView(TextView textView, ChatMessage message) {
        // Text color, text and click listener are all set here each time, since a recycled view
        // still carries the previous message's values.
        textView.setTextColor(resolveMessageColor(message.color));

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(message.date)) {
            builder.append(message.date).append(" ");
        }

        // The author part, with its details, is added only for a real author; the unknown-author
        // string from resources is treated like no author, leaving only date and content.
        if (!TextUtils.isEmpty(message.author
        ) && !TextUtils.equals(message.author, getString(R.string.chat_message_unknown_author))) {
            builder.append(message.author);

            ArrayList<String> details = new ArrayList<>();
            if (!TextUtils.isEmpty(message.level)) {
                details.add("LvL: " + message.level);
            }
            // A reborn of "0" is hidden. Example: date 10:15, author Hero, level 42, reborn 3 and
            // content hi give "10:15 Hero [LvL: 42| REB: 3]: hi"; with reborn 0 it is "10:15 Hero
            // [LvL: 42]: hi".
            if (!TextUtils.isEmpty(message.reborn) && !("0".equals(message.reborn))) {
                details.add("REB: " + message.reborn);
            }

            if (!details.isEmpty()) {
                builder.append(" [").append(TextUtils.join("| ", details)).append("]");
            }
            builder.append(": ");
        }

        builder.append(message.content);
        // Emoji replacement runs over the whole line, so shortcuts inside the author name or date
        // are replaced too.
        String text = applyEmojiShortcuts(builder.toString());
        textView.setText(text);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageMenu(message);
            }
        });
    }

    /**
     * Odświeża wygląd zakładek: wybrana i nieprzeczytane pogrubione, z własnymi kolorami.
     */
    private void updateTabSelection() {
        for (TextView textView : chatTabViews) {
            // The tag set in buildChatTabButton is the tab name, so the selected view is matched
            // by name.
            boolean isSelected = selectedTab != null && TextUtils.equals(selectedTab.name, (String) textView.getTag());
            boolean isUnread = unreadTabs.contains(textView.getTag());

            textView.setSelected(isSelected);
            // Selected styling wins over unread: a tab that is both shows the selected color, and
            // both cases are bold.
            int textColor = ColorUtil.getColor(this, isSelected ? R.color.chat_tab_text_selected : isUnread ? R.color.chat_tab_text_unread : R.color.chat_tab_text_default);
            textView.setTextColor(textColor);

            textView.setTypeface(null, isSelected || isUnread ? Typeface.BOLD : Typeface.NORMAL);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void scrollMessagesToBottom() {
        if (messageScroll == null) {
            return;
        }
        // post defers the scroll until the queued layout pass has run, so rows just added are
        // measured and the scroll reaches the real bottom.
        messageScroll.post(new Runnable() {
            @Override
            public void run() {
                messageScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    // ###############################################################
    // # DATA LOADING
    // ###############################################################

    /**
     * Pobiera listę VIP w tle i wyświetla ją na wątku UI.
     */
    private void loadVipList() {
        vipLoading.setVisibility(View.VISIBLE);

        vipEmptyState.setVisibility(View.GONE);

        vipListContainer.removeAllViews();

        // A new Thread per call; rendering goes back to the UI thread because views may only be
        // touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = fetchVipJson();
                final List<VipEntry> vips = parseVipJson(json);
                Log.d(TAG, "VIP list parsed, count=" + vips.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderVipList(vips);
                    }
                });
            }
        }).start();
    }

    private void loadChatTabs() {
        loadChatTabs(false, null, false);
    }

    /**
     * Pobiera zakładki w tle i wyświetla je; bez preserveSelection najpierw
     * czyści zakładki i wiadomości. pendingTabSelection ma pierwszeństwo
     * przed desiredTabName.
     */
    private void loadChatTabs(boolean preserveSelection, String desiredTabName, boolean markOthersUnread) {
        // A full reload drops the selection and all message views and shows the empty message
        // state until a tab is picked.
        if (!preserveSelection) {
            chatTabsLoading.setVisibility(View.VISIBLE);
            chatTabsEmptyState.setVisibility(View.GONE);
            chatTabsContainer.removeAllViews();
            selectedTab = null;
            messageListContainer.removeAllViews();
            messageLoading.setVisibility(View.GONE);
            messageEmptyState.setVisibility(View.VISIBLE);
        } else {
            // A preserving reload leaves the row and messages up until the new list is rendered.
            chatTabsLoading.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = fetchTabsJson();
                final List<ChatTab> tabs = parseTabsJson(json);
                Log.d(TAG, "Chat tabs parsed, count=" + tabs.size());

                // pendingTabSelection is read here on the worker at fetch time, not when
                // loadChatTabs was called, so a value set meanwhile still applies.
                final String effectiveDesired = !TextUtils.isEmpty(pendingTabSelection) ? pendingTabSelection : desiredTabName;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderChatTabs(tabs, preserveSelection, effectiveDesired, markOthersUnread);
                    }
                });
            }
        }).start();
    }

    /**
     * Pobiera listę kanałów w tle i wyświetla ją w prawej szufladzie.
     */
    private void loadChannelDrawer() {
        if (channelDrawerLoading != null) {
            channelDrawerLoading.setVisibility(View.VISIBLE);
        }

        if (channelDrawerEmptyState != null) {
            channelDrawerEmptyState.setVisibility(View.GONE);
        }

        if (channelDrawerList != null) {
            channelDrawerList.removeAllViews();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = fetchChannelsJson();
                final List<ChannelItem> channels = parseChannelList(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderChannelDrawer(channels);
                    }
                });
            }
        }).start();
    }

    private void loadMessagesForTab(ChatTab tab) {
        loadMessagesForTab(tab, false);
    }

    /**
     * Ładuje wiadomości zakładki w tle. Przy keepMessagesUntilNew dociąga tylko
     * wiadomości nowsze od ostatniego timestampu i dopisuje je; odpowiedzi
     * nieaktualnej generacji lub dla niewybranej zakładki są ignorowane.
     */
    private void loadMessagesForTab(final ChatTab tab, final boolean keepMessagesUntilNew) {
        // A full load clears the list and shows the spinner right away; an incremental one leaves
        // the current rows visible.
        if (!keepMessagesUntilNew) {
            messageLoading.setVisibility(View.VISIBLE);
        }

        if (!keepMessagesUntilNew) {
            messageListContainer.removeAllViews();
        }

        // Captured on the UI thread before the worker starts; the value is compared again when the
        // result is posted back.
        final int requestGeneration = ++messageLoadGeneration;
        // The timestamp and the view count below are captured now, so later changes do not alter
        // which branch the worker takes.
        final long sinceTimestamp = lastMessageTimestamp.containsKey(tab.name) ? lastMessageTimestamp.get(tab.name) : 0L;

        final boolean hasRenderedMessages = messageListContainer.getChildCount() > 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChatMessage> list;
                boolean append = keepMessagesUntilNew;
                // An incremental load with a known timestamp fetches only newer rows; one without
                // a timestamp but with rows shown returns nothing; every other case, including an
                // incremental load of a tab with no rows, does a full fetch and replaces the list.
                if (keepMessagesUntilNew && sinceTimestamp > 0L) {
                    // Tylko nowe wiadomości
                    String json = fetchMessagesSinceJson(tab.name, sinceTimestamp);
                    list = parseMessagesJson(json);

                } else if (keepMessagesUntilNew && hasRenderedMessages) {
                    // Brak timestampu, ale wiadomości już widoczne -> nic nowego
                    list = new ArrayList<>();

                } else {
                    // Pełne pobieranie
                    String json = fetchMessagesJson(tab.name);
                    list = parseMessagesJson(json);
                    append = false;
                }

                Log.d(TAG, "Messages parsed for " + tab.name + ", count=" + list.size() + ", append=" + append + ", since=" + sinceTimestamp);

                final List<ChatMessage> messages = list;
                final boolean appendFlag = append;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped: a newer request or a switch to another tab
                        // since this one started means nothing is drawn.
                        if (requestGeneration != messageLoadGeneration) {
                            return;
                        }
                        if (!isTabStillSelected(tab)) {
                            return;
                        }
                        // An empty incremental result only hides the spinner, leaving rows,
                        // timestamp and draft untouched.
                        if (keepMessagesUntilNew && messages.isEmpty()) {
                            messageLoading.setVisibility(View.GONE);
                            return;
                        }
                        renderMessages(tab, messages, appendFlag);
                    }
                });
            }
        }).start();
    }

    /**
     * Sprawdza w tle, czy niewybrane zakładki z znanym timestampem mają nowe
     * wiadomości; takie zakładki oznacza jako nieprzeczytane.
     */
    private void checkUnreadForTabs(List<ChatTab> tabs) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        // Name and timestamps are captured on the UI thread; the worker reads only these copies
        // and the tabs list.
        final String currentName = selectedTab != null ? selectedTab.name : null;
        // Kopia timestampów do użycia w wątku w tle
        final Map<String, Long> timestampSnapshot = new HashMap<>(lastMessageTimestamp);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Long> newTimestamps = new HashMap<>();
                Set<String> newlyUnread = new HashSet<>();

                for (ChatTab tab : tabs) {
                    if (TextUtils.equals(tab.name, currentName)) {
                        continue;
                    }
                    long sinceTimestamp = timestampSnapshot.containsKey(tab.name) ? timestampSnapshot.get(tab.name) : 0L;
                    // Tabs with no stored timestamp have no baseline to compare against, so they
                    // are skipped rather than checked.
                    if (sinceTimestamp <= 0L) {
                        continue;
                    }
                    // One native call per remaining tab, made one after another on this single
                    // worker.
                    String json = fetchMessagesSinceJson(tab.name, sinceTimestamp);
                    List<ChatMessage> list = parseMessagesJson(json);
                    if (list.isEmpty()) {
                        continue;
                    }

                    // The new baseline is the newest timestamp seen. Example: baseline 1000 with
                    // messages at 1200 and 1500 stores 1500, so the next check asks only for rows
                    // after 1500.
                    for (ChatMessage message : list) {
                        if (message.timestampMs > sinceTimestamp) {
                            sinceTimestamp = message.timestampMs;
                        }
                    }

                    newTimestamps.put(tab.name, sinceTimestamp);
                    newlyUnread.add(tab.name);
                    Log.d(TAG, "New messages detected for tab " + tab.name + " count=" + list.size());
                }

                if (newTimestamps.isEmpty()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, Long> entry : newTimestamps.entrySet()) {
                            // Stored timestamps are updated here on the UI thread; the worker
                            // wrote only to its local maps.
                            lastMessageTimestamp.put(entry.getKey(), entry.getValue());
                        }

                        // Tabs are marked unread and restyled without reloading any messages.
                        unreadTabs.addAll(newlyUnread);
                        updateTabSelection();
                    }
                });
            }
        }).start();
    }

    // ###############################################################
    // # HELPER METHODS
    // ###############################################################

    /**
     * Menu wiadomości: wiadomość prywatna i profil (gdy autor jest znany) oraz kopiowanie treści.
     */
    private void showMessageMenu(final ChatMessage message) {
        // Titles and actions are appended in pairs, so the dialog index of an item is also the
        // index of its action. Without an author only the copy item exists, at index 0.
        final ArrayList<String> allItemsTitles = new ArrayList<>();
        final ArrayList<Runnable> allActionsRunners = new ArrayList<>();

        final boolean hasAuthor = !TextUtils.isEmpty(message.author) && (!TextUtils.equals(message.author, getString(R.string.chat_message_unknown_author)));

        if (hasAuthor) {
            allItemsTitles.add(getString(R.string.menu_private_message));

            allActionsRunners.add(new Runnable() {
                public void run() {
                    StartupActivity.openPrivateChannelStatic(message.author);
                    loadChatTabs(false, message.author, false);
                }
            });
        }

        /** Skopiuj wiadomość do schowka. */
        allItemsTitles.add(getString(R.string.menu_copy_message));
        allActionsRunners.add(new Runnable() {
            public void run() {
                // Copies only the content, not the date or author prefix shown in the row.
                copyToClipboard(message.content);
                Toast.makeText(ChatActivity.this, R.string.menu_copied, Toast.LENGTH_SHORT).show();
            }
        });

        if (hasAuthor) {
            allItemsTitles.add(getString(R.string.menu_open_profile));
            allActionsRunners.add(new Runnable() {
                public void run() {
                    // Opens a character profile page in a browser; the author is URI-encoded so
                    // spaces and special characters survive in the query string.
                    String url = "https://game.example/?subtopic=characters&name=" + Uri.encode(message.author);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        CharSequence[] items = allItemsTitles.toArray(new String[0]);

        // Uruchamia akcję odpowiadającą klikniętej pozycji
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            // Indices outside the action list, such as negative button codes, are ignored.
            if (which >= 0 && which < allActionsRunners.size()) {
                allActionsRunners.get(which).run();
            }
        };
        DialogParams params = dialogBuilder.params;
        params.items = items;
        params.onClickListener = clickListener;
        dialogBuilder.create().show();
    }

    private void copyToClipboard(String content) {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            ClipData data = ClipData.newPlainText("vip", content);
            manager.setPrimaryClip(data);
        }
    }

    /**
     * Dialog z listą otwartych zakładek; nieprzeczytane oznaczone " •".
     */
    private void showOpenTabsDialog() {
        // With no tabs a toast is shown instead of an empty dialog.
        if (currentTabs.isEmpty()) {
            Toast.makeText(this, R.string.chat_tabs_empty_state, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> labels = new ArrayList<>();
        for (ChatTab tab : currentTabs) {
            String label = tab.name;
            if (unreadTabs.contains(tab.name)) {
                // Unread tabs get a trailing bullet; the label is for display only, since the
                // click maps back to the tab by index.
                label = label + " \u2022";
            }
            labels.add(label);
        }

        // Tablica zachowuje kolejność pozycji dialogu
        final ChatTab[] tabArray = currentTabs.toArray(new ChatTab[0]);

        DialogBuilder builder = new DialogBuilder(this);
        String title = getString(R.string.channel_drawer_title);
        DialogParams params = builder.params;
        params.title = title;
        CharSequence[] items = labels.toArray(new String[0]);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0 && which < tabArray.length) {
                    // A manual choice clears any pending selection, just as a click on the tab row
                    // does.
                    pendingTabSelection = null;
                    handleChatTabClick(tabArray[which]);
                }
            }
        };
        params.items = items;
        params.onClickListener = listener;
        builder.create().show();
    }

    /**
     * Kolorowa kropka statusu przy wpisie VIP; null gdy status nie ma etykiety.
     */
    private Drawable buildStatusDot(VipStatus status) {
        if (TextUtils.isEmpty(status.label)) {
            return null;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        int size = dpToPx(10);
        dot.setSize(size, size);
        dot.setColor(ColorUtil.getColor(this, status.colorRes));
        return dot;
    }

    /**
     * Zamienia kolor zapisany jako liczba RGB na kolor Androida; domyślnie tibia_yellow.
     */
    private int resolveMessageColor(String colorValue) {
        if (TextUtils.isEmpty(colorValue)) {
            // Empty text and text that fails to parse both give the same default yellow resource
            // color.
            return ColorUtil.getColor(this, R.color.tibia_yellow);
        }
        try {
            // Example: "16711680" is 0xFF0000, giving red 255, green 0 and blue 0. Bits above the
            // low 24 are masked away and Color.rgb always makes the color opaque; text that is not
            // a base-10 int, such as "#FF0000" or a value beyond int range, falls back to the
            // default.
            int encoded = Integer.parseInt(colorValue);
            int red = (encoded >> 16) & 0xFF;
            int green = (encoded >> 8) & 0xFF;
            int blue = encoded & 0xFF;
            return Color.rgb(red, green, blue);
        } catch (Exception e) {
            return ColorUtil.getColor(this, R.color.tibia_yellow);
        }
    }

    /**
     * Returns the text color for VIP names based on online status.
     */
    private int resolveVipNameColor(VipStatus status) {
        if (status == VipStatus.ONLINE) {
            return ColorUtil.getColor(this, R.color.vip_name_online);
        }
        // PENDING reuses the same color resource as its status dot.
        if (status == VipStatus.PENDING) {
            return ColorUtil.getColor(this, R.color.vip_pending);
        }
        return ColorUtil.getColor(this, R.color.vip_name_offline);
    }

    private void saveDraftForCurrentTab() {
        // Does nothing without a selected tab, so text typed before any tab is chosen is not
        // stored.
        if (selectedTab == null || messageInput == null) {
            return;
        }
        CharSequence text = messageInput.getText();
        messageDrafts.put(selectedTab.name, text != null ? text.toString() : "");
    }

    private void applyDraftForTab(ChatTab tab) {
        if (messageInput == null) {
            return;
        }
        // A tab without a saved draft, or a null tab, clears the input.
        String draft = tab != null ? messageDrafts.get(tab.name) : null;
        if (draft == null) {
            draft = "";
        }
        messageInput.setText(draft);
        // The cursor goes to the end of the restored text.
        messageInput.setSelection(draft.length());
    }

    private boolean isTabStillSelected(ChatTab tab) {
        // The field is read once and compared by name, so a reloaded tab object with the same name
        // still counts as selected.
        ChatTab currentTab = selectedTab;
        return currentTab != null && TextUtils.equals(currentTab.name, tab.name);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationHelper.createChatNotificationChannel();
            NotificationManager manager = (NotificationManager) PlatformHelper.getNotificationManager(this);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void sortVipsByStatus(List<VipEntry> vips) {
        // Lists with fewer than two entries are already in order.
        if (vips == null || vips.size() < 2) {
            return;
        }

        Collections.sort(vips, new Comparator<VipEntry>() {
            @Override
            public int compare(VipEntry first, VipEntry second) {
                int firstScore = vipSortScore(first.status);
                int secondScore = vipSortScore(second.status);
                if (firstScore != secondScore) {
                    // Scores range from 0 to 3, so the subtraction cannot overflow; equal scores
                    // sort by name ignoring case.
                    return firstScore - secondScore;
                }
                return first.name.compareToIgnoreCase(second.name);
            }
        });
    }

    private int vipSortScore(VipStatus status) {
        if (status == VipStatus.ONLINE) {
            return 0;
        }
        if (status == VipStatus.PENDING) {
            return 1;
        }
        if (status == VipStatus.UNKNOWN) {
            return 2;
        }
        // OFFLINE is the only status left at this point, so it sorts last.
        return 3;
    }

    private int dpToPx(int dp) {
        // Example: at density 1.5, 6 dp gives 9 px and 1 dp gives 1.5, which Math.round makes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private long getTabTimestamp(ChatTab tab) {
        if (tab == null) {
            return 0L;
        }
        // A missing entry and a null tab both give 0, which sorts those tabs after every tab with
        // a known time.
        Long timestamp = lastMessageTimestamp.get(tab.name);
        return timestamp != null ? timestamp : 0L;
    }

    /**
     * Zamienia skróty tekstowe na emoji: najpierw niestandardowe, potem wbudowane.
     */
    private String applyEmojiShortcuts(String source) {
        // Empty or null input is returned as it is.
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        // Custom mappings run first, so they can claim text before the built-in list sees it.
        String result = source;
        synchronized (customEmojis) {
            for (Map.Entry<String, String> entry : customEmojis.entrySet()) {
                result = result.replace(entry.getKey(), entry.getValue());
            }
        }

        // Replacement is sequential and plain-text, so order matters: ":DD" and ":))" are handled
        // before ":D" and ":)", otherwise ":DD" would become the ":D" emoji followed by a D.
        // Shortcuts also match inside words, so "xd" inside any longer word is replaced as well.
        return result.replace("<3", "\u2764\uFE0F")
                .replace(":DD", "\uD83D\uDE06")
                .replace(":))", "\uD83D\uDE0A")
                .replace("xD", "\uD83D\uDE02")
                .replace("xd", "\uD83D\uDE02")
                .replace("Xd", "\uD83E\uDD23")
                .replace(";p", "\uD83D\uDE1C")
                .replace(";d", "\uD83D\uDE01")
                .replace(":P", "\uD83D\uDE1B")
                .replace(":*", "\uD83D\uDE18")
                .replace(":>", "\uD83D\uDE0F")
                .replace(":<", "\uD83D\uDE20")
                .replace(":|", "\uD83D\uDE10")
                .replace(":(", "\uD83D\uDE41")
                .replace(":]", "\uD83D\uDE0A")
                .replace(":D", "\uD83D\uDE04")
                .replace(":)", "\uD83D\uDE42");
    }
}
