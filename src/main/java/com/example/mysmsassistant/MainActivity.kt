/*
 * Hosts the app's Compose activity and its navigation graph. On creation, MainActivity schedules
 * FollowUpWorker and AgendaWorker, then sets MainActivityScreen as its content. On Android 13+,
 * FollowUpWorker waits until notification permission is granted. AppNavigation registers every
 * route and puts its NavHostController in navControllerHolder, and MainActivity's EnviarSms
 * callback uses that after calling RouteGate.forceAllow(). A fresh graph opens on license_gate,
 * where LicenseGateScreen checks the stored license and replaces itself with main_screen or
 * settings_screen. MainScreen then reads the license fields from app_prefs and offers menu cards
 * that navigate to the other routes or start separate activities.
 */
package com.example.mysmsassistant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.example.mysmsassistant.workers.AgendaWorker
import com.example.mysmsassistant.workers.FollowUpWorker
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.mysmsassistant.ui.screens.*

class MainActivity : ComponentActivity() {

    // Permissão de notificações para WorkManager (API 33+)
    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        // Se a permissão foi concedida, agenda já
        if (granted) {
            // If the user declines, nothing is scheduled in this run; scheduleFollowUpWorker
            // checks the permission again the next time onCreate runs.
            FollowUpWorker.schedule(this)
        }
    }

    // This runs on every creation of the activity, configuration changes included, so both
    // schedule calls repeat each time; how a repeated schedule behaves is left to each worker. The
    // FollowUp scheduling may happen later, in notifPermLauncher's callback, after the content is
    // already set.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Agenda o Worker quando possível (pede permissão se estiver em Android 13+)
        scheduleFollowUpWorker()
        // Agendar AgendaWorker
        AgendaWorker.schedule(this)

        // Tudo da UI fica no Compose
        setContent {
            // The callback runs outside AppNavigation, so it reaches the NavHostController through
            // navControllerHolder; until an AppNavigation has composed, the holder's slot is null
            // and the safe call skips the navigation.
            MainActivityScreen(
                onNavigateToEnviarSms = {
                    // força reset do grafo/host e só depois navega
                    RouteGate.forceAllow()
                    navControllerHolder[0]?.navigate("EnviarSms") {
                        popUpTo("MainActivityScreen") { inclusive = false }
                        // launchSingleTop stops a second EnviarSms copy from stacking when one is
                        // already on top, and restoreState = false opens it without any state
                        // saved earlier for that route.
                        launchSingleTop = true
                        restoreState = false
                    }
                }
            )
        }
    }

    // Schedules FollowUpWorker at once when notifications can already be posted; on Android 13+
    // without POST_NOTIFICATIONS it only asks, and scheduling happens in notifPermLauncher's
    // callback if the user grants the permission.
    private fun scheduleFollowUpWorker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (granted) {
                FollowUpWorker.schedule(this)
            } else {
                // launch works here because notifPermLauncher was registered during construction,
                // before the activity reached STARTED, as registerForActivityResult requires; the
                // answer arrives asynchronously.
                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Pré-33 não precisa de runtime permission para notificações
            FollowUpWorker.schedule(this)
        }
    }

    // onActivityResult is deprecated in ComponentActivity in favour of the Activity Result API,
    // hence the suppression; it still receives results for startActivityForResult calls made from
    // this activity.
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1234 that carries data is handled, and other
        // results are ignored after the superclass call; the picked document's bytes overwrite
        // clientes.db in the database path, whichever database DatabaseSelector marks active.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data ?: return
            // use closes both the input and the output stream whether copyTo finishes or throws;
            // an exception still propagates out of onActivityResult and no toast is shown.
            contentResolver.openInputStream(uri)?.use { input ->
                getDatabasePath("clientes.db").outputStream().use { out -> input.copyTo(out) }
            }
            Toast.makeText(this, getString(R.string.toast_backup_restored), Toast.LENGTH_SHORT)
                .show()
        }
    }
}

/** The NavHostController of the running AppNavigation, for MainActivity's navigation from outside Compose. */
val navControllerHolder = arrayOfNulls<NavHostController>(1)

/** MainActivity's navigation from outside Compose passes once forceAllow() has opened it. */
object RouteGate {
    var allowed = false
    fun forceAllow() { allowed = true }
}

/** The activity's content: AppNavigation in the app's theme (ComposableSingletons' `lambda-2`). */
@Composable
fun MainActivityScreen(onNavigateToEnviarSms: () -> Unit) = `lambda-2`()

@Composable
fun AppNavigation(navController: NavHostController) {
    // This is written on every composition, so the holder points at the controller of the most
    // recent AppNavigation call.
    navControllerHolder[0] = navController
    // A fresh graph opens on license_gate, and its screen then replaces itself with main_screen or
    // settings_screen.
    NavHost(navController = navController, startDestination = "license_gate") {
        composable("license_gate") {
            LicenseGateScreen(navController = navController)
        }
        composable("main_screen") {
            MainScreen(navController = navController)
        }
        composable("dashboard_screen") {
            MyDashboardScreen(navController = navController)
        }
        composable("import_screen") {
            MyImportCsvScreen(navController = navController)
        }
        composable("create_campaign_screen") {
            CreateCampaignScreen(navController = navController)
        }
        // MainActivity's onNavigateToEnviarSms: the SMS send screen, with no campaign chosen yet.
        composable("EnviarSms") {
            SendCampaignScreen(preSelectedId = -1L)
        }
        composable("convocatorias_screen") {
            ConvocatoriasScreen(navController = navController)
        }
        composable("notes_screen") {
            NotesScreen(navController = navController)
        }
        composable("view_clients_screen") {
            MyViewClientsScreen(navController = navController)
        }
        // IntType makes the {id} segment parse as an Int; MainScreen's new-client action navigates
        // here with id 0.
        composable("edit_client_screen/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
            MyEditClientScreen(navController = navController)
        }
        composable("view_history_screen") {
            MyViewHistoryScreen(navController = navController)
        }
        composable("send_email_screen") {
            MySendEmailScreen(navController = navController)
        }
        // This shows the same screen as send_email_screen but takes a campaign id in the route, so
        // callers can navigate with or without one.
        composable(
            route = "send_email_screen/{campanhaId}",
            arguments = listOf(navArgument("campanhaId") { type = NavType.IntType })
        ) {
            MySendEmailScreen(navController = navController)
        }
        composable("email_templates_screen") {
            EmailTemplatesScreen(navController = navController)
        }
        composable("agenda_screen") {
            AgendaScreen(navController = navController)
        }
        composable("settings_screen") {
            SettingsScreen(
                navController = navController,
                onBackPressed = { }
            )
        }
        // The url travels as a single path segment, so callers must encode any slashes or query
        // characters in it before navigating, or the route will not match.
        composable(
            route = "webview_screen/{url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType })
        ) { 
            WebViewScreen(navController = navController)
        }
        // Phone and name are separate path segments, so each needs the same encoding whenever it
        // can contain a slash.
        composable(
            route = "contact_profile/{phone}/{name}",
            arguments = listOf(
                navArgument("phone") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType }
            )
        ) {
            ContactProfileScreen(navController = navController)
        }
        composable("orcamentos_screen") {
            OrcamentoListScreen(navController = navController)
        }
        composable("produtos_screen") {
            ProdutosScreen(navController = navController)
        }
        composable("create_orcamento_screen") {
            CreateOrcamentoScreen(navController = navController)
        }
        // create_orcamento_screen is registered three ways: bare, with an Int id, and under a
        // separate route name with a phone string. All three show CreateOrcamentoScreen, and the
        // current back stack entry carries only the argument of the route that matched.
        composable(
            route = "create_orcamento_screen/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            CreateOrcamentoScreen(navController = navController)
        }
        composable(
            route = "create_orcamento_screen_cliente/{phone}",
            arguments = listOf(navArgument("phone") { type = NavType.StringType })
        ) {
            CreateOrcamentoScreen(navController = navController)
        }
        composable(
            route = "orcamento_detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            OrcamentoDetailScreen(navController = navController)
        }
        composable("trabalhos_screen") {
            TrabalhoListScreen(navController = navController)
        }
        composable("create_trabalho_screen") {
            CreateTrabalhoScreen(navController = navController)
        }
        composable(
            route = "create_trabalho_screen/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            CreateTrabalhoScreen(navController = navController)
        }
        // This is a third entry to CreateTrabalhoScreen, told apart from the edit route by the
        // argument name orcId rather than id.
        composable(
            route = "create_trabalho_from_orcamento/{orcId}",
            arguments = listOf(navArgument("orcId") { type = NavType.IntType })
        ) {
            CreateTrabalhoScreen(navController = navController)
        }
        composable(
            route = "trabalho_detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) {
            TrabalhoDetailScreen(navController = navController)
        }
    }
}

/**
 * Decides where the app goes after launch while a spinner shows. A blank saved key or email goes
 * straight to settings_screen; otherwise validateLicense runs and its status field decides the
 * outcome. "active" or "demo" saves the license (with the demo flag set only for "demo") and opens
 * main_screen. Anything else clears the saved license and opens settings_screen, including a null
 * result, whose status defaults to "". Each navigation pops license_gate inclusively, so Back
 * cannot return to the spinner.
 */
@Composable
fun LicenseGateScreen(navController: NavHostController) {
    val context = LocalContext.current
    
    // LaunchedEffect(Unit) runs once each time this destination enters composition, and is
    // cancelled if the destination leaves before validation finishes.
    LaunchedEffect(Unit) {
        val key   = LicenseManager.getSavedLicenseKey(context)
        val email = LicenseManager.getSavedLicenseEmail(context)
        if (key.isBlank() || email.isBlank()) {
            navController.navigate("settings_screen") {
                popUpTo("license_gate") { inclusive = true }
            }
            return@LaunchedEffect
        }
        val result = LicenseManager.validateLicense(context, key, email)
        // Example: status "demo" with no expires_at gives isValid true and is saved with an empty
        // expiry and the demo flag on; status "expired" gives isValid false.
        val status    = result?.optString("status", "") ?: ""
        val expiresAt = result?.optString("expires_at", "") ?: ""
        val isValid   = status == "active" || status == "demo"
        if (isValid) {
            LicenseManager.saveLicense(context, key, email, expiresAt, status == "demo")
            navController.navigate("main_screen") {
                popUpTo("license_gate") { inclusive = true }
            }
        } else {
            LicenseManager.clearLicense(context)
            navController.navigate("settings_screen") {
                popUpTo("license_gate") { inclusive = true }
            }
        }
    }
    
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Builds the home page as one LazyColumn. It holds a coloured header with two quick actions, an
 * activation card when no license key is stored, the menu sections, and a license footer when a
 * key is stored. License fields come straight from app_prefs. Each card defined here either calls
 * navController.navigate with a route registered in AppNavigation or starts another activity.
 */
@Composable
fun MainScreen(navController: NavHostController) {
    val context = LocalContext.current
    // remember keeps one SharedPreferences reference across recompositions instead of looking it
    // up each time.
    val prefs = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    var savedKey   by rememberSaveable { mutableStateOf(prefs.getString("license_key", "") ?: "") }
    var savedEmail by rememberSaveable { mutableStateOf(prefs.getString("license_email", "") ?: "") }
    var savedExp   by rememberSaveable { mutableStateOf(prefs.getString("expires_at", "") ?: "") }
    var savedDemo  by rememberSaveable { mutableStateOf(prefs.getBoolean("is_demo", false)) }

    // rememberSaveable restores the last values after recreation or when returning to this
    // destination; this effect rereads app_prefs each time the screen enters composition, so
    // changes made while another destination was shown appear.
    LaunchedEffect(Unit) {
        savedKey   = prefs.getString("license_key", "") ?: ""
        savedEmail = prefs.getString("license_email", "") ?: ""
        savedExp   = prefs.getString("expires_at", "") ?: ""
        savedDemo  = prefs.getBoolean("is_demo", false)
    }

    // Only the key counts: a stored email with a blank key still shows the activation card and
    // hides the footer.
    val hasLicense = savedKey.isNotBlank()
    // All labels are resolved here in the composable scope, so the item lambdas below only pass
    // strings along.
    val appName = stringResource(R.string.app_name)
    val homeSubtitle = stringResource(R.string.ms_home_subtitle)
    val proLabel = stringResource(R.string.ms_pro)
    val demoLabel = stringResource(R.string.ms_demo)
    val newQuote = stringResource(R.string.new_quote)
    val createProposal = stringResource(R.string.ms_create_proposal)
    val newClient = stringResource(R.string.new_client)
    val addContact = stringResource(R.string.add_contact)
    val licenseRequired = stringResource(R.string.license_required)
    val enterLicenseInSettings = stringResource(R.string.enter_license_in_settings)
    val activateLicense = stringResource(R.string.activate_license)
    val businessManagement = stringResource(R.string.business_management)
    val quotes = stringResource(R.string.quotes)
    val jobs = stringResource(R.string.tv_section_title)
    val clients = stringResource(R.string.clients)
    val prices = stringResource(R.string.ms_prices)
    val communication = stringResource(R.string.communication)
    val smsCampaign = stringResource(R.string.sms_campaign)
    val emailCampaign = stringResource(R.string.email_campaign)
    val campaigns = stringResource(R.string.campaigns)
    val templates = stringResource(R.string.ms_templates)
    val createdCampaigns = stringResource(R.string.ac_created_campaigns)
    val manageCampaigns = stringResource(R.string.ms_manage_campaigns)
    val agendaAndHistory = stringResource(R.string.agenda_and_history)
    val agenda = stringResource(R.string.agenda)
    val history = stringResource(R.string.history)
    val dashboard = stringResource(R.string.dashboard)
    val notes = stringResource(R.string.notes)
    val importCsv = stringResource(R.string.import_csv)
    val activeLicenseText = stringResource(R.string.ms_active_license)
    val untilText = stringResource(R.string.until)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {

        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(16.dp)
            ) {
                Text(appName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(homeSubtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
                // The badge picks demoLabel or proLabel from the stored is_demo flag and appears
                // only when a key is stored.
                if (hasLicense) {
                    Text(
                        if (savedDemo) demoLabel else proLabel,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HeroActionBtn(Modifier.weight(1f), Icons.Default.Add, newQuote, createProposal) {
                        navController.navigate("create_orcamento_screen")
                    }
                    HeroActionBtn(Modifier.weight(1f), Icons.Default.Person, newClient, addContact) {
                        // Id 0 fills the IntType {id} argument of edit_client_screen for the
                        // new-client action.
                        navController.navigate("edit_client_screen/0")
                    }
                }
            }
        }

        if (!hasLicense) {
            item {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(licenseRequired, fontWeight = FontWeight.SemiBold)
                        Text(enterLicenseInSettings, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        // The button only opens settings_screen and expects no result; the effect
                        // above refreshes the license fields when this screen enters composition
                        // again.
                        Button(onClick = { navController.navigate("settings_screen") }) {
                            Text(activateLicense)
                        }
                    }
                }
            }
        }

        item {
            HomeSection(businessManagement, Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each Row splits its width evenly through weight(1f), so the four cards here
                    // get a quarter each and the two-card rows below get half each, less the 8.dp
                    // gaps.
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.List, quotes, Color(0xFFF97316)) {
                        navController.navigate("orcamentos_screen")
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Build, jobs, Color(0xFF10B981)) {
                        navController.navigate("trabalhos_screen")
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Person, clients, Color(0xFF3B82F6)) {
                        navController.navigate("view_clients_screen")
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.ShoppingCart, prices, Color(0xFF0EA5E9)) {
                        navController.navigate("produtos_screen")
                    }
                }
            }
        }

        item {
            HomeSection(communication, Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Send, smsCampaign, Color(0xFFEC4899)) {
                        navController.navigate("create_campaign_screen")
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Email, emailCampaign, Color(0xFFEA4335)) {
                        navController.navigate("send_email_screen")
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.List, campaigns, Color(0xFFEC4899)) {
                        navController.navigate("convocatorias_screen")
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Edit, templates, Color(0xFFEA4335)) {
                        navController.navigate("email_templates_screen")
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Send, createdCampaigns, Color(0xFFEC4899)) {
                        // These two cards open separate activities through startActivity rather
                        // than NavHost routes, so Back from them returns to this activity with its
                        // back stack unchanged.
                        context.startActivity(Intent(context, VerCampanhasCriadasActivity::class.java))
                    }
                    HomeMenuCard(Modifier.weight(1f), Icons.Default.Edit, manageCampaigns, Color(0xFFEA4335)) {
                        context.startActivity(Intent(context, CampanhasActivity::class.java))
                    }
                }
            }
        }

        item {
            AgendaAndHistorySection(agendaAndHistory, agenda, history, dashboard, notes, navController)
        }

        item {
            ImportAndSettingsRow(navController, importCsv)
        }

        if (hasLicense) {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        activeLicenseText,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (savedDemo) Color(0xFFF59E0B) else Color(0xFF22C55E)
                    )
                    Text(savedEmail, fontSize = 11.sp)
                    // The expiry string is shown as stored, with no date formatting, after
                    // untilText, and is omitted when blank.
                    if (savedExp.isNotBlank()) {
                        Text("$untilText $savedExp", fontSize = 11.sp)
                    }
                }
            }
        }

        // Trailing space keeps the last item off the bottom edge.
        item {
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * A quick-action tile for the coloured header: a translucent white Surface, clickable as a whole,
 * with an icon badge and two text lines. The caller's modifier comes first, so the Row's weight is
 * kept and clickable is added after it. The icon has no content description, which leaves the
 * label text to describe the action.
 */
@Composable
private fun HeroActionBtn(modifier: Modifier, icon: ImageVector, label: String, sub: String, onClick: () -> Unit) {
    Surface(
        modifier = modifier.clickable { onClick() },
        shape    = RoundedCornerShape(14.dp),
        color    = Color.White.copy(alpha = 0.18f)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.25f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, modifier = Modifier.size(20.dp), tint = Color.White)
            }
            Spacer(Modifier.width(10.dp))
            Column {
                Text(label, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                Text(sub, color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
            }
        }
    }
}

/**
 * Puts a small title in the outline colour above the content. The content lambda runs in
 * ColumnScope, so callers place Rows and Spacers directly as column children. The caller's
 * modifier is extended with fillMaxWidth.
 */
@Composable
internal fun HomeSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            title,
            modifier = Modifier.padding(bottom = 8.dp),
            color    = MaterialTheme.colorScheme.outline,
            style    = MaterialTheme.typography.labelMedium
        )
        content()
    }
}

/**
 * A menu tile whose single iconTint colours everything: the card background at 8% alpha, the icon
 * circle at 15%, and the icon and label at full strength. Changing that one argument recolours the
 * whole tile. Elevation is zero, so the tile stands out only by its tint, and labels wrap to at
 * most two lines.
 */
@Composable
internal fun HomeMenuCard(
    modifier: Modifier,
    icon: ImageVector,
    label: String,
    iconTint: Color,
    onClick: () -> Unit
) {
    Card(
        modifier  = modifier.clickable { onClick() },
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = iconTint.copy(alpha = 0.08f)),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(iconTint.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, modifier = Modifier.size(20.dp), tint = iconTint)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                label,
                fontSize   = 11.sp,
                fontWeight = FontWeight.Medium,
                color      = iconTint,
                textAlign  = TextAlign.Center,
                maxLines   = 2
            )
        }
    }
}

/**
 * A full-width Material button with vertical padding only, passing onClick straight through.
 */
@Composable
fun SMSButton(label: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp)
    ) { Text(label) }
}
