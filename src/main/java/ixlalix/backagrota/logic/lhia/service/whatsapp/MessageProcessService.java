/*
 * Handles one incoming WhatsApp webhook payload and turns it into a MessageResponseDto.
 * procesarMensaje takes the first message, records the raw payload in Redis and drops types
 * outside TIPOS_PERMITIDOS. It then admits only numbers found in botUserRepository, and asks a
 * sender who is not yet authenticated in Redis for a cédula before going further. For
 * authenticated senders, processMessageContent downloads, transcribes and uploads audio (other
 * types are read as they are). It then upserts the conversation with guardarConversacion, stores
 * the user message with guardarMensaje, and forwards the text with the sender's name and position
 * to lhiaService through preguntarLhia. Redis writes are started with subscribe() and never
 * awaited, while failures in the main chain become an error MessageResponseDto rather than an
 * error signal.
 */
package ixlalix.backagrota.logic.lhia.service.whatsapp;

import ixlalix.backagrota.logic.lhia.dto.MessageResponseDto;
import ixlalix.backagrota.logic.lhia.dto.ReplyMessageDto;
import ixlalix.backagrota.logic.lhia.dto.whatsapp.MessageTextRequestDto;
import ixlalix.backagrota.logic.lhia.model.BotUser;
import ixlalix.backagrota.logic.lhia.model.Conversation;
import ixlalix.backagrota.logic.lhia.model.Message;
import ixlalix.backagrota.logic.lhia.repository.BotUserRepository;
import ixlalix.backagrota.logic.lhia.service.ConversationService;
import ixlalix.backagrota.logic.lhia.service.FileStorageService;
import ixlalix.backagrota.logic.lhia.service.LhiaService;
import ixlalix.backagrota.logic.lhia.service.MessageService;
import ixlalix.backagrota.logic.lhia.service.RedisService;
import ixlalix.backagrota.logic.lhia.utils.ExtractData;
import ixlalix.backagrota.logic.lhia.utils.JsonLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Service
@RequiredArgsConstructor
public class MessageProcessService {

    private final ConversationService conversationService;
    private final MessageService messageService;
    private final JsonLogger jsonLogger;
    private final LhiaService lhiaService;
    private final ExtractData extractData;
    private final ObjectMapper objectMapper;
    private final RedisService redisService;
    private final WhatsAppMediaService whatsAppMediaService;
    private final TranscriptionService transcriptionService;
    private final FileStorageService fileStorageService;
    private final WhatsAppMessageSender whatsAppMessageSender;
    private final BotUserRepository botUserRepository;

    @Value("${whatsapp.whitelist.numbers}")
    private List<String> whitelist;

    @Value("${whatsapp.auth.username}")
    private String authUsername;

    @Value("${whatsapp.auth.password}")
    private String authPassword;

    /**
     * Only these message types go on to the user lookup; anything else, for example "video" or
     * "sticker", ends in an empty Mono after being logged, with no reply and nothing stored.
     */
    private static final List<String> TIPOS_PERMITIDOS = List.of(
            "text", "image", "audio", "interactive");

    /**
     * Emits nothing for a payload without messages, a disallowed type or an unregistered number.
     * It emits status "ok" right after a correct cédula, "awaiting_id" after any other message
     * from an unauthenticated user, and otherwise the result of processMessageContent.
     */
    public Mono<MessageResponseDto> procesarMensaje(JsonNode body) {
        try {
            jsonLogger.logJson("EVENTO ENTRANTE JSON", body);

            JsonNode messagesNode = getMessagesNode(body);
            // path() yields a MissingNode instead of null for absent keys, and isArray() is false
            // for it, so both payload shapes without a messages array end here.
            if (messagesNode == null || !messagesNode.isArray() || messagesNode.isEmpty()) {
                System.out.println("No valid 'messages' array found in payload.");
                return Mono.empty();
            }

            // Only the first element is handled; any further messages in the same payload are
            // ignored.
            JsonNode messageNode = messagesNode.get(0);
            String whatsapp = messageNode.path("from").asText();
            
            try {
                // subscribe() starts the Redis write without waiting for it, so this try only
                // catches exceptions thrown while setting it up, not failures reported later by
                // the write itself.
                redisService.saveSessionHistory(whatsapp, body).subscribe();
            } catch (Exception e) {
                System.err.println("Error saving Redis history: " + e.getMessage());
            }

            JsonNode contactsNode = getContactsNode(body);
            // asText(whatsapp) returns the sender number when the profile name is missing, so the
            // username falls back to the number whether the contacts array is absent or just lacks
            // a name.
            String username = (contactsNode != null && !contactsNode.isEmpty())
                    ? contactsNode.path(0).path("profile").path("name").asText(whatsapp)
                    : whatsapp;
            String wamid = messageNode.path("id").asText();
            String messageType = messageNode.path("type").asText();

            if (!TIPOS_PERMITIDOS.contains(messageType)) {
                jsonLogger.logJson("MENSAJE IGNORADO", "Tipo de mensaje no permitido: " + messageType);
                return Mono.empty();
            }

            // --- FLUJO DE SEGURIDAD LHIA ---
            return Mono.fromCallable(() -> botUserRepository.findByWhatsapp(whatsapp))
                    .subscribeOn(Schedulers.boundedElastic())
                    .flatMap(optionalRegisteredUser -> {
                        // findByWhatsapp returns an Optional synchronously, which is why the
                        // lookup above is wrapped in fromCallable and moved to the boundedElastic
                        // scheduler instead of blocking the calling thread.
                        if (optionalRegisteredUser.isPresent()) {
                            BotUser user = optionalRegisteredUser.get();
                            // 1. ¿Ya está autenticado en Redis?
                            return redisService.isUserAuthenticated(whatsapp)
                                    .flatMap(isAuthenticated -> {
                                        // Boolean.TRUE.equals treats a null flag as not
                                        // authenticated; if isUserAuthenticated completes empty,
                                        // this flatMap never runs and the whole result is empty.
                                        if (Boolean.TRUE.equals(isAuthenticated)) {
                                            // 2A. Está autenticado, procesamos el mensaje normalmente
                                            return processMessageContent(messageNode, messageType, whatsapp, username, wamid, body);
                                        } else {
                                            // 2B. NO está autenticado, verificamos si es su Cédula
                                            String content = extractData.extraerContenido(messageNode, messageType).trim();
                                            // The trimmed message must equal the stored cédula
                                            // exactly, so " 123 " matches a stored "123" but
                                            // "C123" does not; a first greeting fails this test
                                            // and gets the prompt below.
                                            if (content.equals(user.getCedula())) {
                                                // ¡Cédula correcta! Guardar en Redis y dar la bienvenida
                                                return redisService.saveAuthToken(whatsapp)
                                                        .then(sendSimpleReply(whatsapp, 
                                                            "✅ ¡Identidad confirmada! ¡Bienvenido " + user.getName() + "! 🎉\n\n" +
                                                            "¿En qué puedo apoyarte hoy con los datos de Terranova?"))
                                                        .thenReturn(MessageResponseDto.builder().status("ok").build());
                                            } else {
                                                // Cédula incorrecta o es su primer mensaje
                                                return sendSimpleReply(whatsapp, 
                                                    "¡Hola! 👋 Para acceder a tus consultas de Terranova, por favor ingresa tu **ID (Cédula)** de verificación:")
                                                    .thenReturn(MessageResponseDto.builder().status("awaiting_id").build());
                                            }
                                        }
                                    });
                        } else {
                            // 3. No registrado, ignoramos (Silencio absoluto)
                            jsonLogger.logJson("ACCESO DENEGADO (SILENCIO)", "Número no registrado: " + whatsapp);
                            // Unregistered numbers get no WhatsApp reply at all, only a log entry.
                            return Mono.empty();
                        }
                    });

        } catch (Exception e) {
            // Reached only by exceptions thrown while the pipeline is being assembled; errors
            // raised inside the reactive chain travel as error signals of the returned Mono
            // instead.
            System.err.println("Critical Error in procesarMensaje (Sync): " + e.getMessage());
            e.printStackTrace();
            return Mono.error(e);
        }
    }

    /**
     * Builds a single individual text message and completes when WhatsAppMessageSender finishes
     * sending it; callers chain it with then/thenReturn to attach their status.
     */
    private Mono<Void> sendSimpleReply(String to, String body) {
        ReplyMessageDto.TextContent textContent = new ReplyMessageDto.TextContent();
        textContent.setBody(body);
        ReplyMessageDto reply = ReplyMessageDto.builder()
                .messagingProduct("whatsapp")
                .recipientType("individual")
                .to(to)
                .type("text")
                .text(textContent)
                .build();
        return whatsAppMessageSender.sendReply(reply);
    }

    /**
     * Accepts either a flattened body with messages at the top level or the full webhook envelope,
     * where messages sit under entry[0].changes[0].value; a missing path gives a MissingNode, not
     * null.
     */
    private JsonNode getMessagesNode(JsonNode body) {
        if (body.has("messages"))
            return body.path("messages");
        return body.path("entry").path(0).path("changes").path(0).path("value").path("messages");
    }

    /**
     * Same two payload shapes as getMessagesNode, applied to the contacts array that carries the
     * sender's profile name.
     */
    private JsonNode getContactsNode(JsonNode body) {
        if (body.has("contacts"))
            return body.path("contacts");
        return body.path("entry").path(0).path("changes").path(0).path("value").path("contacts");
    }

    private Mono<MessageResponseDto> processMessageContent(JsonNode messageNode, String messageType, String whatsapp,
            String username, String wamid, JsonNode body) {
        Mono<String> contentMono;
        Mono<String> finalMessageTypeMono;

        if ("audio".equals(messageType)) {
            String audioId = messageNode.path("audio").path("id").asText();

            // 1. Descargar audio primero y cachear la respuesta para reutilizarla
            Mono<byte[]> mediaMono = whatsAppMediaService.downloadMedia(audioId).cache();

            // 2. Transcribir audio (con manejo seguro de errores y nulos)
            Mono<String> transcriptionMono = mediaMono.flatMap(bytes -> {
                // An empty download becomes a marker text starting with "[Error", which later
                // routes the message to the friendly error reply instead of the LHIA call.
                if (bytes == null || bytes.length == 0) {
                    jsonLogger.logJson("ERROR AUDIO", "Audio bytes are null or empty");
                    return Mono.just("[Error: Audio vacío]");
                }
                jsonLogger.logJson("PROCESANDO AUDIO", "Tamaño: " + bytes.length + " bytes");
                return transcriptionService.transcribeAudio(bytes, "audio.ogg")
                        .doOnNext(text -> {
                            jsonLogger.logJson("AUDIO TRANSCRITO LOG", "Texto: " + text);
                            System.out.println(">>> AUDIO TRANSCRITO EXITOSAMENTE: " + text);
                        });
            })
            .onErrorResume(e -> {
                // Any failure in download or transcription is turned into a marker string, so the
                // zip below still completes and the user message is still stored.
                jsonLogger.logJson("ERROR TRANSCRIPCION", e.getMessage());
                return Mono.just("[Error transcribiendo audio]");
            });

            // 3. Subir audio a Odoo
            Mono<String> uploadMono = mediaMono.flatMap(bytes -> fileStorageService.uploadFile(bytes, audioId, "audio/ogg", "odoo"))
                    .onErrorResume(e -> {
                        // A failed upload does not stop processing; "UPLOAD_FAILED" is stored as
                        // the database content while the transcription still goes to the bot.
                        jsonLogger.logJson("ERROR SUBIDA", e.getMessage());
                        return Mono.just("UPLOAD_FAILED");
                    });

            // 4. Combinar resultados
            contentMono = Mono.zip(transcriptionMono, uploadMono).map(tuple -> {
                // The two results are packed into one string as "<upload
                // result>|||<transcription>", for example "U|||hola", and split apart again after
                // the outer zip.
                String transcription = tuple.getT1();
                String url = tuple.getT2();
                return url + "|||" + transcription;
            }).switchIfEmpty(transcriptionMono); // Fallback a transcripción si zip queda vacío

            finalMessageTypeMono = Mono.just("audio");
        } else {
            // Non-audio content is extracted immediately, at assembly time, and its type passes
            // through unchanged.
            contentMono = Mono.just(extractData.extraerContenido(messageNode, messageType));
            finalMessageTypeMono = Mono.just(messageType);
        }

        return Mono.zip(contentMono, finalMessageTypeMono).flatMap(tuple -> {
            String rawContent = tuple.getT1();
            String finalType = tuple.getT2();

            String tempDbContent = rawContent;
            String tempBotContent = rawContent;

            // The split limit of 2 keeps any "|||" inside the transcription: "U|||a|||b" gives
            // database content "U" and bot content "a|||b". Without the separator, both parts keep
            // the raw content.
            if ("audio".equals(finalType) && rawContent.contains("|||")) {
                String[] parts = rawContent.split("\\|\\|\\|", 2);
                tempDbContent = parts[0];
                tempBotContent = parts[1];
            }

            // Final copies are needed because the lambdas below capture them.
            final String dbContent = tempDbContent;
            final String botContent = tempBotContent;

            // Order matters: the conversation is upserted first so its id exists before the user
            // message row, which keeps the full raw payload as JSON text, is saved.
            return guardarConversacion(whatsapp, username)
                    .flatMap(conversation -> guardarMensaje(conversation.getId(), wamid, "user", finalType, dbContent,
                            body.toString())
                            .flatMap(userMessage -> {
                                // A bot content starting with "[Error" skips the LHIA call. The
                                // friendly apology is only placed in the returned replies, not
                                // sent here, and a typed text that happens to start with "[Error"
                                // takes this path too.
                                if (botContent != null && botContent.startsWith("[Error")) {
                                    jsonLogger.logJson("AUDIO ERROR - NO ENVIANDO A MCP", botContent);

                                    // Mensaje de error amigable para el usuario
                                    ReplyMessageDto.TextContent textContent = new ReplyMessageDto.TextContent();
                                    textContent.setBody(
                                            "Lo siento, no pude entender el audio. ¿Podrías intentar enviarlo de nuevo o escribir tu consulta? 🎤");

                                    ReplyMessageDto errorReply = ReplyMessageDto.builder()
                                            .messagingProduct("whatsapp")
                                            .recipientType("individual")
                                            .to(whatsapp)
                                            .type("text")
                                            .text(textContent)
                                            .build();

                                    // Retornamos una respuesta simulada de error exitoso para avisar al usuario
                                    MessageResponseDto errorResponseObj = MessageResponseDto.builder()
                                            .status("error_transcription")
                                            .messagesReceived(1)
                                            .repliesCount(1)
                                            .timestamp(System.currentTimeMillis())
                                            .replies(List.of(errorReply))
                                            .build();

                                    return Mono.just(errorResponseObj);
                                }

                                // The registered user is looked up again for name and position;
                                // when absent, the WhatsApp profile name and an empty position are
                                // used.
                                return Mono.fromCallable(() -> {
                                    return botUserRepository.findByWhatsapp(whatsapp);
                                }).subscribeOn(Schedulers.boundedElastic())
                                .flatMap(optionalUser -> {
                                    String userName = optionalUser.map(BotUser::getName).orElse(username);
                                    String userPosition = optionalUser.map(BotUser::getPosition).orElse("");
                                    
                                    jsonLogger.logJson("ENVIANDO A MCP", "Contenido: " + botContent + " | Usuario: " + userName);
                                    return preguntarLhia(body, botContent, finalType, userName, userPosition);
                                })
                                .flatMap(responseDto -> {
                                    if (responseDto.getReplies() != null && !responseDto.getReplies().isEmpty()) {
                                        return Flux.fromIterable(responseDto.getReplies())
                                                .index()
                                                .flatMap(tuple2 -> {
                                                    return Mono.just(responseDto);
                                                }).then(Mono.just(responseDto));
                                    } else {
                                        return Mono.just(responseDto);
                                    }
                                });
                            }));
        }).onErrorResume(e -> {
            // Catches errors from the conversation and message saves, the user lookup and the LHIA
            // call. They yield status "error" with messagesReceived 0 and a reply that includes
            // the exception message.
            jsonLogger.logJson("ERROR EN PROCESAMIENTO", e.getMessage());

            ReplyMessageDto.TextContent textContent = new ReplyMessageDto.TextContent();
            textContent.setBody("Error en procesamiento: " + e.getMessage());

            ReplyMessageDto errorReply = ReplyMessageDto.builder()
                    .messagingProduct("whatsapp")
                    .recipientType("individual")
                    .to(whatsapp)
                    .type("text")
                    .text(textContent)
                    .build();

            MessageResponseDto errorResponseObj = MessageResponseDto.builder()
                    .status("error")
                    .messagesReceived(0)
                    .repliesCount(1)
                    .timestamp(System.currentTimeMillis())
                    .replies(List.of(errorReply))
                    .build();

            return Mono.just(errorResponseObj);
        });
    }

    /**
     * Guarda o actualiza una conversación con un número de WhatsApp.
     *
     * @param whatsapp Número de WhatsApp del usuario.
     * @param username Nombre del usuario.
     * @return Mono<Conversation> Conversación guardada o actualizada.
     */
    public Mono<Conversation> guardarConversacion(String whatsapp, String username) {
        // Upserts by WhatsApp number: an existing conversation gets the latest username and a
        // fresh lastInteraction, otherwise a new one is created. Both branches also start a Redis
        // session write without waiting for it.
        return conversationService.findByWhatsapp(whatsapp)
                .flatMap(existingConversation -> {
                    existingConversation.setUsername(username);
                    existingConversation.setLastInteraction(LocalDateTime.now());
                    // Sync with Redis
                    redisService.saveUserSession(whatsapp, username).subscribe();
                    return conversationService.save(existingConversation);
                })
                .switchIfEmpty(Mono.defer(() -> {
                    Conversation newConversation = new Conversation(null, whatsapp, username, LocalDateTime.now(),
                            LocalDateTime.now());
                    // Sync with Redis
                    redisService.saveUserSession(whatsapp, username).subscribe();
                    return conversationService.save(newConversation);
                }));
    }

    /**
     * Guarda un mensaje en la base de datos asociado a una conversación.
     *
     * @param conversationId  ID de la conversación.
     * @param wamid           ID del mensaje en WhatsApp.
     * @param sender          Quién envía el mensaje: "user" o "bot".
     * @param type            Tipo de mensaje: text, image, audio, etc.
     * @param content         Contenido procesado (ej. transcripción o URL).
     * @param rawBody         Cuerpo original del mensaje en JSON.
     * @return Mono<Message> Mensaje guardado.
     */
    public Mono<Message> guardarMensaje(Long conversationId, String wamid, String sender, String type,
            String content, String rawBody) {
        // The id is passed as null and the timestamp is taken at call time, so each call inserts a
        // new row even for a repeated wamid.
        return messageService.save(
                new Message(null, conversationId, wamid, sender, type, content, rawBody, LocalDateTime.now()));
    }

    /**
     * Envía el mensaje al backend LHIA y transforma la respuesta en un
     * MessageResponseDto.
     *
     * @param jsonNode JSON original recibido de WhatsApp.
     * @return Mono<MessageResponseDto> con la respuesta para el cliente.
     */
    public Mono<MessageResponseDto> preguntarLhia(JsonNode jsonNode, String textOverride, String typeOverride, String userName, String userPosition) {
        // Assumes the payload holds at least one message, as procesarMensaje checks; without one,
        // get(0) on the missing node returns null and the next path() call throws.
        JsonNode messageNode = getMessagesNode(jsonNode).get(0);

        // Determinar contenido y tipo
        String text = textOverride != null ? textOverride : messageNode.path("text").path("body").asText();
        String type = typeOverride != null ? typeOverride : messageNode.path("type").asText();

        // The sender's name and position travel under a "context" key added next to the serialized
        // request fields.
        ObjectNode contextNode = objectMapper.createObjectNode();
        contextNode.put("userName", userName);
        contextNode.put("userPosition", userPosition);

        // Si es audio, el contenido transcrito viene en textOverride
        if ("audio".equals(type) && textOverride != null) {
            // Construir nuevo objeto Text
            MessageTextRequestDto textRequest = new MessageTextRequestDto();
            // This branch builds the same payload as the text branch below, addressed back to the
            // sender, and differs only in its log label.
            textRequest.setMessagingProduct("whatsapp");
            textRequest.setRecipientType("individual");
            textRequest.setTo(messageNode.path("from").asText());
            textRequest.setType("text");
            textRequest.setText(new MessageTextRequestDto.TextBodyDto(textOverride, false));

            // Convertir a JsonNode y AÑADIR CONTEXT
            JsonNode payload = objectMapper.valueToTree(textRequest);
            ((ObjectNode) payload).set("context", contextNode);
            
            jsonLogger.logJson("PAYLOAD FINAL A MCP (AUDIO -> TEXT)", payload);
            return lhiaService.sendMessageToClient(payload);
        }

        // Si es texto normal
        MessageTextRequestDto textRequest = new MessageTextRequestDto();
        textRequest.setMessagingProduct("whatsapp");
        textRequest.setRecipientType("individual");
        textRequest.setTo(messageNode.path("from").asText());
        textRequest.setType("text");
        textRequest.setText(new MessageTextRequestDto.TextBodyDto(text, false));

        // Convertir a JsonNode y AÑADIR CONTEXT
        JsonNode payload = objectMapper.valueToTree(textRequest);
        ((ObjectNode) payload).set("context", contextNode);

        jsonLogger.logJson("PAYLOAD FINAL A MCP (TEXT)", payload);
        return lhiaService.sendMessageToClient(payload);
    }

    /**
     * Holds a user and password pair extracted from a message.
     */
    private record Credentials(String username, String password) {
    }

    /**
     * Intenta extraer usuario y contraseña del contenido del mensaje.
     * Soporta varios formatos:
     * 1. "login <user> <pass>"
     * 2. "usuario: <user> clave: <pass>"
     * 3. "user <user> password <pass>"
     * 4. Mensajes más conversacionales (ej. "usuario es Admin contraseña 123 por
     * favor")
     */
    private Credentials extractCredentials(String content) {
        // Null input yields null rather than an exception.
        if (content == null)
            return null;
        String cleanContent = content.trim();

        // 1. Soporte para comando clásico "login <user> <pass>"
        if (cleanContent.toLowerCase().startsWith("login ")) {
            // Only exactly three whitespace-separated tokens count: "login <admin> 123" gives
            // admin and 123 once the angle brackets are stripped, while "login admin" falls
            // through to the patterns below.
            String[] parts = cleanContent.split("\\s+");
            if (parts.length == 3) {
                String user = parts[1].replace("<", "").replace(">", "");
                String pass = parts[2].replace("<", "").replace(">", "");
                return new Credentials(user, pass);
            }
        }

        // 2. Soporte para formatos tipo "usuario ... clave ..."
        // Usamos Regex para encontrar patrones conversacionales de credenciales
        Pattern userPattern = Pattern
                .compile("(?i)(?:usuario|user)(?:\\s+(?:es|is))?[:\\s=]+([^\\s,;]+)");
        // Each pattern takes a keyword, an optional "es" or "is", one or more of ':', '=' or
        // whitespace, and then a value ending at whitespace, ',' or ';'. So "usuario es Admin
        // contraseña 123 por favor" gives Admin and 123.
        Pattern passPattern = Pattern
                .compile("(?i)(?:clave|password|contraseña)(?:\\s+(?:es|is))?[:\\s=]+([^\\s,;]+)");

        Matcher userMatcher = userPattern.matcher(cleanContent);
        Matcher passMatcher = passPattern.matcher(cleanContent);

        // Both keywords must be present, but each matcher searches on its own, so "clave: x
        // usuario: y" also works; the first occurrence of each keyword is used.
        if (userMatcher.find() && passMatcher.find()) {
            // Limpiamos lo que haya capturado (quitando posibles circundantes como <admin>)
            String user = userMatcher.group(1).replace("<", "").replace(">", "").replace("\"", "").replace("'", "");
            String pass = passMatcher.group(1).replace("<", "").replace(">", "").replace("\"", "").replace("'", "");
            return new Credentials(user, pass);
        }

        return null;
    }

    /**
     * Extrae el contenido legible de un ReplyMessageDto para guardarlo en BD.
     * Maneja casos donde body/text sea nulo dependiendo del tipo de mensaje.
     */
    private String extractReplyContent(ReplyMessageDto reply) {
        // Maps a reply to a string for storage. Text gives its body, interactive gives its body
        // text or "[Interactive Message]", and image gives "[Image] " plus the caption, with an
        // empty caption when there is none. Any other type yields its name in brackets, e.g.
        // "[audio]".
        if (reply == null || reply.getType() == null)
            return "";

        String type = reply.getType();
        if ("text".equals(type)) {
            return reply.getText() != null ? reply.getText().getBody() : "";
        } else if ("interactive".equals(type)) {
            if (reply.getInteractive() != null && reply.getInteractive().getBody() != null) {
                return reply.getInteractive().getBody().getText();
            }
            return "[Interactive Message]";
        } else if ("image".equals(type)) {
            String caption = (reply.getImage() != null && reply.getImage().getCaption() != null)
                    ? reply.getImage().getCaption()
                    : "";
            return "[Image] " + caption;
        } else {
            return "[" + type + "]";
        }
    }
}
